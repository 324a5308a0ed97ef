/*
 * Sends one text message on a worker thread and applies the result under GameWorld.lock. A sent
 * unlock message raises and stores smsCount, while a failed one shows screen 32. A gold message
 * adds 2000 money with notice 10, or sets error 11. The static sending flag keeps callers from
 * starting a second sender while one runs.
 */
package Dota;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import unnamed.SaveLoader;

/**
 * Sends one text message on a thread of its own: for the unlock of the levels (screen 31), or for
 * the shop's 2000 gold.
 */
public final class SmsSender extends Thread {
   public static boolean sending;
   private static final String ADDRESS = "sms://10661000";
   private final GameWorld world;
   private final boolean unlock;

   public SmsSender ( GameWorld world, boolean unlock ) {
      this.world = world;
      this.unlock = unlock;
      // Set in the constructor, before the thread runs, so a second key press right after start
      // already sees a send in progress.
      sending = true;
   }

   public void run () {
      boolean sent = send( this.unlock ? "KQGK" : "ZFZL" );
      synchronized ( GameWorld.lock ) {
         if ( this.unlock && sent ) {
            // Each success moves smsCount up by one and stores it, so the count survives a
            // restart.
            ++GameState.smsCount;
            SaveLoader.storeSmsCount( GameState.smsCount );
         } else if ( this.unlock ) {
            GameState.screenState = 32;
         } else if ( sent ) {
            this.world.chargeMoney( 2000 );
            GameWorld.buildError = 10;
         } else {
            GameWorld.buildError = 11;
         }
      }
   }

   /**
    * Tells whether the message went.
    */
   private static boolean send ( String text ) {
      sending = true;
      try {
         MessageConnection connection = (MessageConnection)Connector.open( ADDRESS );
         try {
            TextMessage message = (TextMessage)connection.newMessage( MessageConnection.TEXT_MESSAGE );
            message.setPayloadText( text );
            connection.send( message );
            return true;
         } finally {
            connection.close();
         }
      } catch ( IOException e ) {
         System.out.println( "短信发送失败: " + e.getMessage() );
         return false;
      } finally {
         // Cleared in finally, whether the send returns or throws.
         sending = false;
      }
   }
}
