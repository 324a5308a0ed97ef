package Dota;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game headless in MicroEmulator, as the phone would, and presses its keys.
 */
final class Phone {
   /**
    * These negative codes stand for the navigation and soft keys. Digit keys go as their character
    * codes: 56 is '8'.
    */
   static final int UP = -1;
   static final int DOWN = -2;
   static final int LEFT = -3;
   static final int RIGHT = -4;
   static final int FIRE = -5;
   static final int SOFT_LEFT = -6;
   static final int SOFT_RIGHT = -7;

   /**
    * The canvas of the latest start; each start replaces it.
    */
   static GameCanvas canvas;

   static {
      try {
         // record stores as files, kept across restarts, in a home of this test run's own
         System.setProperty( "user.home", java.nio.file.Files.createTempDirectory( "phone" ).toString() );
      } catch ( java.io.IOException e ) {
         // Fails class loading, and so every test, if no home can be made.
         throw new AssertionError( e );
      }
   }

   static GameCanvas start () {
      // The system class loader lets the tests read the same static game state the MIDlet uses.
      // "file" record stores let a save outlive a restart.
      Headless.main( new String[]{ "--usesystemclassloader", "--rms", "file", "--resizableDevice", "240", "320", "Dota.GameMIDlet" } );
      Display display = Display.getDisplay( MIDletBridge.getCurrentMIDlet() );
      // The canvas may not be current yet when main returns; this waits up to 5 s for it.
      waitFor( "the game's canvas", 5000, () -> display.getCurrent() instanceof GameCanvas );
      canvas = (GameCanvas)display.getCurrent();
      return canvas;
   }

   /**
    * Ends the MIDlet if it still runs, so that no loop of it outlives the test.
    */
   static void stop () {
      // After a quit the MIDlet is gone, and exit is not called a second time.
      if ( MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet ) {
         canvas.exit();
      }
   }

   static GameWorld newGame () {
      start();
      // FIRE on the main menu's first item starts a new game.
      press( FIRE );
      GameWorld world = canvas.world;
      waitFor( "the start of level 1", 2000, () -> !world.levelNeedsStart );
      return world;
   }

   /**
    * A new game at the point where the level would start, as when the one before it ends.
    */
   static GameWorld newGameBefore ( int level ) {
      GameWorld world = newGame();
      synchronized ( GameWorld.lock ) {
         GameWorld.currentLevel = level;
         // Set under the lock so that the loop's next frame starts the given level.
         world.levelNeedsStart = true;
      }
      return world;
   }

   /**
    * A new game whose first soldier is out at once, at x in its row.
    */
   static unnamed.Soldier firstSoldierAt ( int x ) {
      GameWorld world = newGame();
      synchronized ( GameWorld.lock ) {
         // A countdown of 0 sends the first soldier out at once.
         world.levelTimes[1] = 0;
      }

      waitFor( "the first soldier", 2000, () -> GameWorld.soldiers[0].state == 1 );
      unnamed.Soldier soldier = GameWorld.soldiers[0];
      synchronized ( GameWorld.lock ) {
         soldier.setPosition( x, soldier.getY() );
      }
      return soldier;
   }

   /**
    * Unlocks the levels from 3 on, where they are locked, through screen 31, with the carrier stand-in made to accept.
    */
   static void unlock () {
      // smsCount goes -2, -1, 0 as the two messages are paid; 0 or more means already unlocked.
      if ( GameState.smsCount >= 0 ) {
         return;
      }

      org.microemu.cldc.sms.Connection.accept( true );
      waitFor( "the unlock screen", 3000, () -> GameState.screenState == 31 );
      // Each SOFT_LEFT sends one message; the last one leaves the screen.
      press( SOFT_LEFT );
      waitFor( "the first message", 3000, () -> GameState.smsCount == -1 );
      press( SOFT_LEFT );
      waitFor( "the second message", 3000, () -> GameState.smsCount == 0 );
      press( SOFT_LEFT );
   }

   static void press ( int... keys ) {
      for( int key : keys ) {
         // Calls the handler directly on the test's thread, so its effect is there as soon as
         // press returns.
         canvas.keyPressed( key );
      }
   }

   /**
    * Polls every 20 ms without the lock. The condition is always checked before a timeout is
    * thrown.
    */
   static void waitFor ( String what, long millis, BooleanSupplier condition ) {
      long end = System.currentTimeMillis() + millis;
      while ( !condition.getAsBoolean() ) {
         if ( System.currentTimeMillis() > end ) {
            throw new AssertionError( "timed out waiting for " + what );
         }

         try {
            Thread.sleep( 20 );
         } catch ( InterruptedException e ) {
            throw new AssertionError( e );
         }
      }
   }
}
