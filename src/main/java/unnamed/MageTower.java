package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Its tier follows from the kind that setKind gives it.
 */
public final class MageTower extends Tower {
   /**
    * Stats come only from setKind, which must be called after construction.
    */
   public MageTower ( Image image, int frameWidth, int frameHeight, int tier ) {
      super( image, frameWidth, frameHeight );
   }
}
