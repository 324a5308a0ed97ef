package Dota;

/**
 * Counts the level's time (levelTimes) down once a second while play is not held; the first
 * half's soldiers set out at 0. Then sets lateHalfReady, which level 8 waits for.
 */
public final class CountdownThread extends Thread {
   private final GameWorld world;

   public CountdownThread ( GameWorld world ) {
      this.world = world;
   }

   public void run () {
      int level = GameWorld.currentLevel;
      try {
         // The level is read once at the start, so each level needs a thread of its own.
         while ( GameState.running && this.world.levelTimes[level] > 0 ) {
            Thread.sleep( 1000 );
            synchronized ( GameWorld.lock ) {
               // Tested again under the lock, as the time may reach 0 or play be held during the
               // sleep.
               if ( this.world.levelTimes[level] > 0 && !GameCanvas.quitRequested ) {
                  --this.world.levelTimes[level];
               }
            }
         }
      } catch ( InterruptedException e ) {
         // toMainMenu's interrupt ends it without setting lateHalfReady.
         return;
      }

      // After level 8 update() starts it once more in the frame of the win; that must not call the
      // hero again.
      if ( !GameWorld.gameOver ) {
         GameWorld.lateHalfReady = true;
      }
   }
}
