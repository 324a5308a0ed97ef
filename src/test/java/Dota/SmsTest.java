/*
 * Checks the paid unlock of level 3 and the purchase of gold against
 * org.microemu.cldc.sms.Connection, which fails every send unless accept( true ) was called. The
 * @After method sets it back to refusing, so no test leaves it accepting. buyGold walks the shop
 * to the gold item and waits until SmsSender has finished and left a code in GameWorld.buildError.
 */
package Dota;

import static Dota.Phone.DOWN;
import static Dota.Phone.FIRE;
import static Dota.Phone.RIGHT;
import static Dota.Phone.SOFT_LEFT;
import static Dota.Phone.SOFT_RIGHT;
import static Dota.Phone.press;
import static Dota.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class SmsTest {
   @After
   public void stop () {
      Phone.stop();
      Connection.accept( false );
   }

   private static void buyGold () {
      press( SOFT_RIGHT, DOWN, DOWN, RIGHT, RIGHT, FIRE );
      waitFor( "the message", 3000, () -> !SmsSender.sending && GameWorld.buildError != 0 );
   }

   @Test
   public void unpaidTheLevelsStayLockedAndNoGoldComes () {
      GameWorld world = Phone.newGameBefore( 3 );
      // With no message paid, screen 31 leads to the failure screen (32) and smsCount stays -2;
      // SOFT_RIGHT tries again, and SOFT_LEFT on a failure leaves to the title.
      waitFor( "the unlock screen", 3000, () -> GameState.screenState == 31 );
      assertTrue( world.levelNeedsStart );
      press( SOFT_LEFT );
      waitFor( "the failure", 3000, () -> GameState.screenState == 32 );
      assertEquals( -2, GameState.smsCount );
      press( SOFT_RIGHT );
      assertEquals( 31, GameState.screenState );
      press( SOFT_LEFT );
      waitFor( "the failure", 3000, () -> GameState.screenState == 32 );
      press( SOFT_LEFT );
      assertEquals( 0, GameState.screenState );

      press( FIRE );
      buyGold();
      // Unpaid gold leaves code 11 and the money at 853.
      assertEquals( 11, GameWorld.buildError );
      assertEquals( 853, GameWorld.money );
   }

   @Test
   public void twoMessagesUnlockForGoodAndGoldArrives () {
      GameWorld world = Phone.newGameBefore( 3 );
      Phone.unlock();
      assertEquals( 16, GameState.screenState );
      waitFor( "level 3", 2000, () -> !world.levelNeedsStart );
      // Both messages were taken; after a restart with the carrier refusing, level 3 starts
      // without screen 31, so the unlock was stored.
      assertEquals( 2, Connection.sent.size() );
      Phone.stop();

      Connection.accept( false );
      GameWorld again = Phone.newGameBefore( 3 );
      waitFor( "level 3", 2000, () -> !again.levelNeedsStart );
      assertEquals( 16, GameState.screenState );

      Connection.accept( true );
      buyGold();
      // Paid gold leaves code 10 and adds 2000.
      assertEquals( 10, GameWorld.buildError );
      assertEquals( 853 + 2000, GameWorld.money );
   }
}
