package Dota;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The state shared by every screen: which screen shows, which pictures are loaded, and how many
 * unlock messages are still missing.
 */
public final class GameState {
   /** 0 is the main menu; GameWorld lists the screens from 16 on. */
   public static int screenState = 0;
   public static boolean levelLoaded;
   public static boolean introLoaded;
   public static boolean skillLoaded;
   public static boolean lifePoolLoaded;
   public static boolean helpLoaded;
   /**
    * False ends the countdown loop. toMainMenu and stop clear it.
    */
   public static boolean running;
   /** Below 0 the levels from 3 on are locked: -2 before the first unlock message, 0 once both went. */
   public static int smsCount = -2;

   /**
    * Prints and returns null on failure, as GameWorld.loadSpriteSheet does.
    */
   public static Image loadImage ( String path ) {
      try {
         // Image.createImage throws IOException for a missing or unreadable resource. The caller
         // gets null then.
         return Image.createImage( path );
      } catch ( IOException e ) {
         e.printStackTrace();
         return null;
      }
   }
}
