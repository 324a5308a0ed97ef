/*
 * Drives a running game through Phone.press key events and checks the screen state, cursor, view,
 * tower grid, money and build errors that result. Each test starts with Phone.newGame(), and
 * stop() ends the game after each test so the next one starts fresh.
 */
package Dota;

import static Dota.Phone.DOWN;
import static Dota.Phone.FIRE;
import static Dota.Phone.LEFT;
import static Dota.Phone.RIGHT;
import static Dota.Phone.SOFT_LEFT;
import static Dota.Phone.SOFT_RIGHT;
import static Dota.Phone.UP;
import static Dota.Phone.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

public class ControlsTest {
   @After
   public void stop () {
      Phone.stop();
   }

   @Test
   public void buildingPaysItsPriceOrShowsError1 () {
      GameWorld world = Phone.newGame();
      press( FIRE );
      // From the field, FIRE opens state 17 with the first detail entry selected.
      assertEquals( 17, GameState.screenState );
      assertEquals( 0, world.detailIndex );
      press( RIGHT, RIGHT, FIRE );
      assertEquals( 18, GameState.screenState );
      press( FIRE );
      assertEquals( 16, GameState.screenState );
      assertEquals( 63, GameWorld.towerKinds[0][0] );
      // 700 is the life of kind 63 in Tower's stats table.
      assertEquals( 700, GameWorld.towers[0][0].hp );
      // Building kind 53 in another test leaves 753, so this kind costs 50 more.
      assertEquals( 703, GameWorld.money );

      GameWorld.money = 100;
      // With only 100 money, choosing and confirming a tower on cell [0][1] is refused with error
      // 1; the grid and money stay unchanged.
      press( DOWN, FIRE, RIGHT, RIGHT, FIRE, FIRE );
      assertEquals( 1, GameWorld.buildError );
      assertEquals( 17, GameState.screenState );
      assertEquals( 0, GameWorld.towerKinds[0][1] );
      assertEquals( 100, GameWorld.money );
   }

   @Test
   public void upgradingReplacesTheTowerOrShowsError2 () {
      GameWorld world = Phone.newGame();
      press( FIRE, FIRE, FIRE );
      assertEquals( 53, GameWorld.towerKinds[0][0] );
      // 300 money is enough for one upgrade: 300 - 250 leaves 50, and the next one fails with
      // error 2.
      GameWorld.money = 300;
      press( FIRE );
      assertEquals( 53, world.detailIndex );
      press( RIGHT );
      assertEquals( "one upgrade slot", 0, world.selectedSlot );
      press( FIRE );
      assertEquals( 54, GameWorld.towerKinds[0][0] );
      // 600 is the life that setKind gives kind 54.
      assertEquals( 600, GameWorld.towers[0][0].hp );
      assertEquals( 50, GameWorld.money );
      press( FIRE, FIRE );
      assertEquals( 2, GameWorld.buildError );
      assertEquals( 54, GameWorld.towerKinds[0][0] );
      press( LEFT );
      // Moving the selection clears the error.
      assertEquals( 0, GameWorld.buildError );
   }

   @Test
   public void builtCellsAndCellsUnderAnEnemyTakeNoTower () {
      Phone.newGame();
      press( FIRE, FIRE, FIRE );
      // The game thread moves soldiers, so the test repositions one while holding the same lock.
      synchronized ( GameWorld.lock ) {
         GameWorld.soldiers[0].setPosition( 10, 40 );
      }

      press( DOWN, DOWN, FIRE, FIRE );
      assertEquals( 18, GameState.screenState );
      press( UP, UP, FIRE );
      press( DOWN, FIRE );
      // Both the built cell [0][0] and the cell under the soldier leave the screen at 18 without
      // building anything.
      assertEquals( 18, GameState.screenState );
      assertEquals( 53, GameWorld.towerKinds[0][0] );
      assertEquals( 0, GameWorld.towerKinds[0][1] );
      assertEquals( 753, GameWorld.money );
      press( SOFT_RIGHT );
      assertEquals( 16, GameState.screenState );
   }

   @Test
   public void cursorAndViewStopAtTheirBounds () {
      GameWorld world = Phone.newGame();
      // 52 and 54 are the MIDP key codes of 4 and 6, which scroll the view; at the top-left corner
      // every key here leaves the cursor and view at 0.
      press( UP, LEFT, 52 );
      assertEquals( 0, world.cursorRow );
      assertEquals( 0, world.cursorCol );
      assertEquals( 0, world.viewX );
      for( int i = 0; i < 8; ++i ) {
         press( 54, DOWN );
      }

      // Eight presses of 6 move the view 8 × 30 = 240 and the cursor to column 8; eight DOWN
      // presses stop at row 5.
      assertEquals( 240, world.viewX );
      assertEquals( 8, world.cursorCol );
      assertEquals( 5, world.cursorRow );
      press( RIGHT, RIGHT, RIGHT, RIGHT );
      assertEquals( 11, world.cursorCol );
      assertEquals( 240, world.viewX );
      for( int i = 0; i < 12; ++i ) {
         press( 52 );
      }

      // Twelve presses of 4 exceed what is needed, showing that the view and cursor clamp at 0.
      assertEquals( 0, world.viewX );
      assertEquals( 0, world.cursorCol );
      press( FIRE );
      assertEquals( 17, GameState.screenState );
   }

   @Test
   public void softKeysLeadToDetailsMenuAndShop () {
      GameWorld world = Phone.newGame();
      press( FIRE, SOFT_LEFT );
      assertEquals( 23, GameState.screenState );
      press( SOFT_RIGHT );
      assertEquals( 17, GameState.screenState );
      press( SOFT_RIGHT );
      assertEquals( 16, GameState.screenState );
      // Leaving state 17 frees the tower bar's images.
      assertNull( "the tower bar's pictures are freed", world.equipImage );
      press( SOFT_LEFT );
      assertEquals( 26, GameState.screenState );
      press( SOFT_RIGHT, SOFT_RIGHT );
      assertEquals( 20, GameState.screenState );
   }
}
