package unnamed;

import javax.microedition.lcdui.Image;

import Dota.GameWorld;

public class Soldier extends GameObject {
   /** The level the soldier belongs to, 1 to 7. */
   public int level;

   public Soldier ( Image image, int frameWidth, int frameHeight ) {
      super( image, frameWidth, frameHeight );
   }

   /**
    * Called once level is set: life 100, melee damage 10 and reward 20 + 10 for each level.
    */
   public void initPath () {
      // At level 3: life 300, damage 30, reward 50.
      this.hp = 100 * this.level;
      this.damage = 10 * this.level;
      this.reward = 20 + 10 * this.level;
      this.state = 0;
      this.setFrameSequence( GameWorld.walkFrames );
   }
}
