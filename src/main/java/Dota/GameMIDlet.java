package Dota;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.SaveLoader;

/**
 * The start: shows the game's canvas, whose thread runs the main menu and the game.
 */
public final class GameMIDlet extends MIDlet {
   private GameCanvas canvas;

   protected void startApp () {
      // startApp also comes after a pause. The canvas and its thread are made only the first time.
      if ( this.canvas == null ) {
         GameState.screenState = 0;
         // Read before the first frame, which tests it for the level lock.
         GameState.smsCount = SaveLoader.loadSmsCount();
         this.canvas = new GameCanvas( this );
         new Thread( this.canvas ).start();
      }

      Display.getDisplay( this ).setCurrent( this.canvas );
   }

   protected void pauseApp () {
   }

   protected void destroyApp ( boolean unconditional ) {
      this.canvas.stop();
   }
}
