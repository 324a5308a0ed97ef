package Dota;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

/**
 * Owns the GameWorld and the loop: one frame every 80 ms. Paints the main menu itself; the
 * screens from 16 on are GameWorld's.
 */
public final class GameCanvas extends javax.microedition.lcdui.game.GameCanvas implements Runnable {
   public static boolean quitRequested;
   public Graphics graphics;
   public Font font;
   public boolean soundOn = true;
   public GameWorld world;
   /** What the main menu says under its entries, such as that there is no save. */
   public String notice;
   private GameMIDlet midlet;
   private boolean alive = true;

   public GameCanvas ( GameMIDlet midlet ) {
      // false: key events reach keyPressed.
      super( false );
      this.setFullScreenMode( true );
      this.midlet = midlet;
      this.graphics = this.getGraphics();
      this.font = Font.getDefaultFont();
      this.graphics.setFont( this.font );
      this.world = new GameWorld( midlet, this );
   }

   public void run () {
      while ( this.alive ) {
         long start = System.currentTimeMillis();
         try {
            // Update and paint run under GameWorld.lock, so a key or a timer task never lands in
            // the middle of a frame.
            synchronized ( GameWorld.lock ) {
               if ( GameState.screenState >= 16 ) {
                  if ( !quitRequested && !GameWorld.gameOver && this.world.levelNeedsStart && GameWorld.currentLevel >= 3 && GameState.smsCount < 0 ) {
                     // The levels from 3 on wait for the unlock of screen 31; a game that is over shows its end first.
                     quitRequested = true;
                     GameState.screenState = 31;
                  } else if ( !quitRequested ) {
                     // A held game is still painted each frame, but nothing moves.
                     this.world.update();
                  }

                  // renderLock is taken inside lock here.
                  synchronized ( GameWorld.renderLock ) {
                     this.world.paint( this.graphics );
                  }
               } else if ( GameState.screenState == 0 ) {
                  this.paintMainMenu( this.graphics );
               }
            }

            this.flushGraphics();
         } catch ( RuntimeException e ) {
            e.printStackTrace();
         }

         // Sleeps the rest of 80 ms: a 30 ms frame sleeps 50. A frame that overran still sleeps 1
         // ms.
         long rest = 80 - (System.currentTimeMillis() - start);
         try {
            Thread.sleep( rest > 0 ? rest : 1 );
         } catch ( InterruptedException e ) {
            return;
         }
      }
   }

   private void paintMainMenu ( Graphics g ) {
      g.setColor( 0, 0, 0 );
      g.fillRect( 0, 0, 240, 320 );
      g.setColor( 255, 0, 0 );
      // Anchor 17 is HCENTER | TOP, so x 120 is the middle of the 240 px screen.
      g.drawString( "近卫天灾大作战", 120, 60, 17 );
      String[] entries = { "开始游戏", "继续游戏", "退出游戏" };
      for( int i = 0; i < 3; ++i ) {
         if ( i == this.world.menuCursor ) {
            g.setColor( 47, 115, 24 );
         } else {
            g.setColor( 233, 186, 50 );
         }

         g.drawString( entries[i], 120, 140 + i * 30, 17 );
      }

      if ( this.notice != null ) {
         g.setColor( 255, 255, 255 );
         g.drawString( this.notice, 120, 250, 17 );
      }
   }

   protected void keyPressed ( int keyCode ) {
      this.world.dispatchCommand( keyCode );
   }

   /**
    * A short tone while the sound is on; a phone without one stays silent.
    */
   public final void playTone ( int note ) {
      if ( this.soundOn ) {
         try {
            // MIDI note, 120 ms, volume 80.
            Manager.playTone( note, 120, 80 );
         } catch ( Exception e ) {
            System.out.println( "no tone: " + e );
         }
      }
   }

   public final void stop () {
      this.alive = false;
      GameState.running = false;
      if ( Ticker.timer != null ) {
         Ticker.timer.cancel();
         Ticker.timer = null;
      }
   }

   public final void exit () {
      this.stop();
      this.midlet.notifyDestroyed();
   }
}
