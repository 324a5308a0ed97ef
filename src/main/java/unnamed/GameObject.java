package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite of the field that Ticker moves: a soldier, the enemy hero, a shot or a bomb.
 */
public class GameObject extends Sprite {
   public int hp;
   /** 0 waiting to set out, 1 walking or flying, 2 attacking or exploding, 3 dead. */
   public int state;
   public int damage;
   /** How far ahead it attacks; 0 is melee. */
   public int range;
   public int reward;
   /** Frames until its next attack. */
   public int reload;
   /** Frames it stays frozen or rooted. */
   public int frozen;
   /** Frames it stays slowed to half its pace. */
   public int slow;
   /** Frames left of its death or blast animation. */
   public int dying;

   /**
    * The image's width and height must be whole multiples of the frame size.
    */
   public GameObject ( Image image, int frameWidth, int frameHeight ) {
      super( image, frameWidth, frameHeight );
   }
}
