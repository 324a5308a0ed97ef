package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A tower's shot or a soldier's bomb on its way to its target.
 */
public final class Projectile extends GameObject {
   public Sprite target;
   /** A frost shot slows the soldier it hits. */
   public boolean slows;

   public Projectile ( Image image, int frameWidth, int frameHeight ) {
      super( image, frameWidth, frameHeight );
      // Starts in flight (state 1), not waiting like a new soldier.
      this.state = 1;
   }
}
