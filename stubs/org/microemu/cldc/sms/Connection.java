/*
 * Stand-in for the carrier and its billing, which cannot be had here. MicroEmulator opens
 * "sms://..." through this class. It answers unpaid: every send fails with an IOException, unless
 * a test's own call to accept( true ) lets it take the messages.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
   private static boolean accepting;
   /** "address text" of each message taken while accepting. */
   public static final Vector sent = new Vector();
   private String address;

   public static void accept ( boolean accept ) {
      accepting = accept;
   }

   public javax.microedition.io.Connection open ( String name ) {
      Connection connection = new Connection();
      connection.address = name;
      return connection;
   }

   public Message newMessage ( String type ) {
      return new Text();
   }

   public void send ( Message message ) throws IOException {
      if ( !accepting ) {
         throw new IOException( "no carrier: the message was not paid" );
      }

      sent.addElement( this.address + " " + ((Text)message).text );
   }

   public void close () {
   }

   private static final class Text implements TextMessage {
      private String text;

      public void setPayloadText ( String data ) {
         this.text = data;
      }
   }
}
