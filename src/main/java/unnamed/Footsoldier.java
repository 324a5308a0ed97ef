package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Walks and fights in melee.
 */
public final class Footsoldier extends Soldier {
   /**
    * Stats come from Soldier.initPath, called once level is set.
    */
   public Footsoldier ( Image image, int frameWidth, int frameHeight ) {
      super( image, frameWidth, frameHeight );
   }
}
