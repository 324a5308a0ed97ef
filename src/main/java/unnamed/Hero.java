package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import Dota.GameWorld;

/**
 * The enemy hero of a level's second half. Its skill's area is shown by sprite.
 */
public final class Hero extends GameObject {
   public static boolean heroLoaded;
   /** The level, 1 to 8. */
   public int heroType;
   public Sprite sprite;
   public boolean skillUsed;
   /** Frames left of its skill's timed effect. */
   public int skillTime;
   public GameWorld world;

   public Hero ( Image image, int frameWidth, int frameHeight, GameWorld world ) {
      super( image, frameWidth, frameHeight );
      this.world = world;
      heroLoaded = true;
   }

   /**
    * Called once heroType is set: life 1000, damage 50 and reward 200 for each level.
    */
   public void resetFrames () {
      // Null puts back the default sequence, one entry per frame of the image.
      this.setFrameSequence( null );
      this.hp = this.maxHp();
      // At level 3: life 3000, damage 150, reward 600.
      this.damage = 50 * this.heroType;
      this.reward = 200 * this.heroType;
      this.state = 1;
      this.frozen = 0;
      this.skillUsed = false;
      this.skillTime = 0;
   }

   public int maxHp () {
      return 1000 * this.heroType;
   }

   /**
    * A 120x120 veil for the skill's area.
    */
   public void createSprite () {
      // Each pixel is ARGB with alpha 0x60, so the veil is partly see-through.
      int[] pixels = new int[120 * 120];
      for( int i = 0; i < pixels.length; ++i ) {
         pixels[i] = 0x60A040C0;
      }

      this.sprite = new Sprite( Image.createRGBImage( pixels, 120, 120, true ) );
      this.sprite.setVisible( false );
   }

   /**
    * Clearing the field makes a second call do nothing.
    */
   public void releaseSprite () {
      if ( this.sprite != null ) {
         GameWorld.layers.remove( this.sprite );
         this.sprite = null;
      }
   }
}
