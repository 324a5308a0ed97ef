package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Levels 3, 5 and 7: throws bombs (GameWorld.bombImage) at the nearest tower ahead in its row.
 */
public final class BombSoldier extends Soldier {
   /**
    * A ranged soldier: initPath gives it range 120 instead of melee.
    */
   public BombSoldier ( Image image, int frameWidth, int frameHeight ) {
      super( image, frameWidth, frameHeight );
   }

   public void initPath () {
      // super.initPath sets life, damage and reward; range is set after it.
      super.initPath();
      this.range = 120;
   }
}
