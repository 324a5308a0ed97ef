/*
 * Drives the in-game menu through the headless phone: the left soft key opens it (screen 26), DOWN
 * moves through its entries and FIRE picks one, and each test checks the screen state and
 * GameWorld's static fields that follow. One test saves from the menu, stops the MIDlet and starts
 * it twice more, so the record store kept across restarts is what carries the game. Every test
 * starts the MIDlet through Phone and the @After method ends it again. Writes to game fields are
 * made while holding GameWorld.lock.
 */
package Dota;

import static Dota.Phone.DOWN;
import static Dota.Phone.FIRE;
import static Dota.Phone.SOFT_LEFT;
import static Dota.Phone.SOFT_RIGHT;
import static Dota.Phone.UP;
import static Dota.Phone.press;
import static Dota.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.Soldier;
import unnamed.Tower;

public class MenuTest {
   @After
   public void stop () {
      Phone.stop();
   }

   /**
    * Moves the cursor down entry times from where the menu opens and selects, so entry 0 is the
    * first one; it waits up to a second for the menu's picture before pressing DOWN.
    */
   private static void menuEntry ( int entry ) {
      press( SOFT_LEFT );
      assertEquals( 26, GameState.screenState );
      waitFor( "the game menu's picture", 1000, () -> Phone.canvas.world.helpImage != null );
      for( int i = 0; i < entry; ++i ) {
         press( DOWN );
      }

      press( FIRE );
   }

   @Test
   public void aSaveFromTheMenuContinuesAfterARestart () {
      Phone.start();
      // With no record store yet, continue stays on the title (screen 0) and only sets the notice.
      press( DOWN, FIRE );
      assertEquals( 0, GameState.screenState );
      assertEquals( "没有存档", Phone.canvas.notice );

      // UP returns the cursor to the first entry, and FIRE starts a new game.
      press( UP, FIRE );
      GameWorld world = Phone.canvas.world;
      waitFor( "the start of level 1", 2000, () -> !world.levelNeedsStart );
      press( FIRE, FIRE, FIRE );
      // The state the save must keep: a kind 56 tower at column 2, row 3 with equipment 6, a pool
      // life of 1234, and level 1's entry of preNumbers copied into slot 0, which brings the
      // half's end (screen 19) awaited below.
      synchronized ( GameWorld.lock ) {
         world.ticker.placeTower( 2, 3, 56 ).addEquip( 6 );
         GameWorld.player.life = 1234;
         GameWorld.preNumbers[0] = GameWorld.preNumbers[1];
      }

      waitFor( "the half's end", 3000, () -> GameState.screenState == 19 );
      // Entry 1 leads to screen 27; the money set to 5 after it is not what the later start loads
      // (753), which shows the save was taken on entering that screen.
      menuEntry( 1 );
      assertEquals( 27, GameState.screenState );
      synchronized ( GameWorld.lock ) {
         GameWorld.money = 5;
      }

      press( SOFT_LEFT );
      assertEquals( 26, GameState.screenState );
      press( SOFT_RIGHT );
      assertEquals( 19, GameState.screenState );
      Phone.stop();

      Phone.start();
      // keys that come in while the save loads are read before its first frame
      synchronized ( GameWorld.lock ) {
         // DOWN, FIRE continue the save, then SOFT_LEFT, DOWN, FIRE, SOFT_LEFT save again from the
         // menu; the third start below still finds the first save's values, so a save made while
         // loading holds the loaded game.
         press( DOWN, FIRE, SOFT_LEFT, DOWN, FIRE, SOFT_LEFT );
      }
      Phone.stop();

      Phone.start();
      press( DOWN, FIRE );
      GameWorld loaded = Phone.canvas.world;
      assertEquals( 753, GameWorld.money );
      assertEquals( 1234, GameWorld.player.life );
      assertEquals( 53, GameWorld.towerKinds[0][0] );
      assertEquals( 56, GameWorld.towerKinds[2][3] );
      assertEquals( 6, GameWorld.towers[2][3].equip1 );
      assertEquals( 100 + 60, GameWorld.towers[2][3].damage );
      // The save was made at the half's end, so the loaded game comes back to screen 19, in the
      // later half of level 1.
      waitFor( "the second half", 3000, () -> GameState.screenState == 19 );
      assertTrue( loaded.inLaterHalf );
      assertEquals( 1, GameWorld.currentLevel );
   }

   @Test
   public void theGameMenuHoldsPlayUntilBackToTheGame () throws InterruptedException {
      GameWorld world = Phone.newGame();
      Soldier soldier;
      Tower tower;
      synchronized ( GameWorld.lock ) {
         soldier = GameWorld.soldiers[0];
         soldier.state = 1;
         soldier.setPosition( 400, soldier.getY() );
         tower = world.ticker.placeTower( 0, 0, 60 );
         world.ticker.startSkillTimer( 0, 0, 1500 );
      }

      press( SOFT_LEFT );
      int x = soldier.getX(), time = world.levelTimes[1], cooldown = tower.skillCooldown;
      Thread.sleep( 1200 );
      assertEquals( x, soldier.getX() );
      assertEquals( time, world.levelTimes[1] );
      assertEquals( cooldown, tower.skillCooldown );
      press( FIRE );
      assertEquals( 16, GameState.screenState );
      waitFor( "play again", 2000, () -> soldier.getX() < x && world.levelTimes[1] < time && tower.skillCooldown < cooldown );
   }

   @Test
   public void soundHelpMainMenuAndQuit () throws InterruptedException {
      GameWorld world = Phone.newGame();
      menuEntry( 2 );
      // Entry 2 toggles sound: off in a new game, on after FIRE.
      assertFalse( Phone.canvas.soundOn );
      press( FIRE );
      assertTrue( Phone.canvas.soundOn );
      press( DOWN, FIRE );
      assertEquals( 28, GameState.screenState );
      press( SOFT_LEFT, SOFT_RIGHT );
      assertEquals( 16, GameState.screenState );

      // Entry 5 leaves to the title with the timer and layers cleared; in the new game, level 1's
      // countdown starts at 15, so after 3.5 s a single running countdown is still at 11 or more.
      menuEntry( 5 );
      assertEquals( 0, GameState.screenState );
      assertNull( Ticker.timer );
      assertNull( GameWorld.layers );
      press( FIRE );
      assertEquals( 16, GameState.screenState );
      Thread.sleep( 3500 );
      assertTrue( "one countdown: " + world.levelTimes[1], world.levelTimes[1] >= 11 );

      menuEntry( 6 );
      assertEquals( 29, GameState.screenState );
      // The cursor stays on entry 6, so FIRE opens screen 29 again and SOFT_LEFT there ends the
      // MIDlet.
      press( SOFT_RIGHT );
      assertEquals( 26, GameState.screenState );
      press( FIRE, SOFT_LEFT );
      waitFor( "the end of the MIDlet", 3000, () -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet) );
   }
}
