/*
 * Starts the MIDlet headless and checks the title screen (0): moving its cursor, starting a new
 * game and quitting. The number keys 8, 2 and 5 send the standard MIDP codes 56, 50 and 53.
 */
package Dota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
   @After
   public void stop () {
      Phone.stop();
   }

   @Test
   public void newGameShowsTheFieldAndItsCountdownRuns () {
      Phone.start();
      assertEquals( 0, GameState.screenState );
      // 8 and DOWN, then 2 and UP, leave the cursor on entry 0, and 5 starts the game as FIRE
      // does.
      Phone.press( 56, Phone.DOWN, 50, Phone.UP );
      assertEquals( 0, Phone.canvas.world.menuCursor );
      Phone.press( 53 );
      GameWorld world = Phone.canvas.world;
      assertEquals( 16, GameState.screenState );
      assertEquals( 853, GameWorld.money );
      assertEquals( 1, GameWorld.currentLevel );
      assertEquals( 3000, GameWorld.player.life );
      // Level 1's countdown starts at 15 and must fall within 3 s, with the later half not yet
      // ready.
      Phone.waitFor( "the countdown", 3000, () -> world.levelTimes[1] < 15 );
      assertFalse( GameWorld.lateHalfReady );
   }

   @Test
   public void quitEndsTheMidlet () {
      Phone.start();
      // Two DOWN reach the third entry, which ends the MIDlet from the title.
      Phone.press( Phone.DOWN, Phone.DOWN, Phone.FIRE );
      Phone.waitFor( "the end of the MIDlet", 3000, () -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet) );
      assertTrue( GameState.screenState == 0 );
   }
}
