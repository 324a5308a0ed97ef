/*
 * Turns raw key codes into a few actions and sends each one to the handler for the screen in
 * GameState.screenState, all under GameWorld.lock so the game loop and the timer tasks see a
 * consistent world. The handlers move cursors kept in GameWorld, switch screenState, charge money
 * and pass building, skills and the refresher to the world's Ticker. Errors go into
 * GameWorld.buildError, which dispatch clears first. After every key, dispatch recomputes
 * GameCanvas.quitRequested, which holds updates while a shop or menu screen shows. openMenu stores
 * its calling screen in menuPage so the game menu can return there.
 */
package Dota;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;

import unnamed.PlayerData;
import unnamed.SaveLoader;
import unnamed.Tower;

/**
 * The keys of every screen: 5 or select confirms, the arrows or 2/4/6/8 move, 4 and 6 also
 * scroll the field; the soft keys do what each screen draws over them.
 */
public final class CommandHandler {
   /**
    * Action codes from action(); 0 stands for any other key and matches no handler's test, so such
    * keys only clear buildError.
    */
   private static final int UP = 1;
   private static final int DOWN = 2;
   private static final int LEFT = 3;
   private static final int RIGHT = 4;
   private static final int FIRE = 5;
   private static final int SOFT_LEFT = 6;
   private static final int SOFT_RIGHT = 7;
   /** From kind, slot, to kind, price: the build menu (from 0) and the upgrades of paint case 17. */
   private static final int[][] UPGRADES = {
      { 0, 0, 53, 100 }, { 0, 1, 57, 80 }, { 0, 2, 63, 150 }, { 0, 3, 67, 120 },
      { 53, 0, 54, 250 }, { 54, 0, 55, 600 }, { 55, 1, 56, 1500 }, { 57, 0, 58, 200 },
      { 58, 0, 59, 450 }, { 58, 1, 61, 450 }, { 59, 1, 60, 1200 }, { 61, 1, 62, 1200 },
      { 63, 0, 64, 400 }, { 64, 0, 65, 1000 }, { 65, 1, 66, 2500 }, { 67, 0, 68, 300 },
      { 68, 0, 69, 800 }, { 69, 1, 70, 2000 } };
   /** The life pool's upgrades to level 2, 3 and 4. */
   private static final int[] POOL_PRICES = { 0, 3000, 5000, 10000 };
   /** Invincibility lasts 5 s. */
   private static final int INVINCIBLE_FRAMES = 63;
   private final GameWorld world;

   public CommandHandler ( GameWorld world ) {
      this.world = world;
   }

   /**
    * The negative codes -1 to -7 are read as up, down, left, right, fire, left soft and right
    * soft, and the digits 2, 8, 4, 6 and 5 give the same moves and fire; every other code becomes
    * 0.
    */
   private static int action ( int keyCode ) {
      switch( keyCode ) {
         case -1:
         case Canvas.KEY_NUM2:
            return UP;
         case -2:
         case Canvas.KEY_NUM8:
            return DOWN;
         case -3:
         case Canvas.KEY_NUM4:
            return LEFT;
         case -4:
         case Canvas.KEY_NUM6:
            return RIGHT;
         case -5:
         case Canvas.KEY_NUM5:
            return FIRE;
         case -6:
            return SOFT_LEFT;
         case -7:
            return SOFT_RIGHT;
         default:
            return 0;
      }
   }

   /**
    * An error message stays until the next key.
    */
   public final void dispatch ( int keyCode ) throws IOException {
      // action() merges the digit 4 with the left arrow, so the raw keyCode is still passed on
      // where the difference matters.
      int key = action( keyCode );
      synchronized ( GameWorld.lock ) {
         // Cleared before the handler runs, so an error set by this key stays on screen until the
         // following key.
         GameWorld.buildError = 0;
         switch( GameState.screenState ) {
            case 0:
               this.mainMenu( key );
               break;
            case 16:
               // Only the digits 4 and 6 scroll the view; the left and right arrows move the
               // cursor within the visible columns.
               this.field( key, keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM6 );
               break;
            case 17:
               this.towerBar( key );
               break;
            case 18:
               this.placeTower( key );
               break;
            case 19:
            case 30:
               // Fire or right soft goes back to the field; left soft opens the game menu over
               // these screens.
               if ( key == FIRE || key == SOFT_RIGHT ) {
                  this.resume();
               } else if ( key == SOFT_LEFT ) {
                  this.openMenu();
               }
               break;
            case 20:
               this.shop( key );
               break;
            case 21:
               this.placeEquipment( key );
               break;
            case 23:
               if ( key == SOFT_LEFT ) {
                  this.openMenu();
               } else if ( key == SOFT_RIGHT ) {
                  // The intro and skill pictures are released before the screen changes to the
                  // tower bar.
                  this.world.releaseIntro();
                  this.world.releaseSkillImage();
                  GameState.screenState = 17;
               }
               break;
            case 24:
            case 25:
               if ( key == SOFT_LEFT ) {
                  this.toMainMenu();
               }
               break;
            case 26:
               this.gameMenu( key );
               break;
            case 27:
               if ( key == SOFT_LEFT ) {
                  // Left soft saves and returns to the game menu; right soft returns without
                  // saving.
                  this.world.saveLoader.write();
                  GameState.screenState = 26;
               } else if ( key == SOFT_RIGHT ) {
                  GameState.screenState = 26;
               }
               break;
            case 28:
               if ( key == SOFT_LEFT || key == SOFT_RIGHT ) {
                  GameState.screenState = 26;
               }
               break;
            case 29:
               if ( key == SOFT_LEFT ) {
                  this.world.canvas.exit();
               } else if ( key == SOFT_RIGHT ) {
                  GameState.screenState = 26;
               }
               break;
            case 31:
               // With smsCount at 0 or more the levels are unlocked and left soft goes to the
               // field; otherwise it starts an unlock message unless one is still being sent. From
               // -2, two successful sends reach 0.
               if ( key == SOFT_LEFT && GameState.smsCount >= 0 ) {
                  GameState.screenState = 16;
               } else if ( key == SOFT_LEFT && !SmsSender.sending ) {
                  new SmsSender( this.world, true ).start();
               } else if ( key == SOFT_RIGHT ) {
                  this.toMainMenu();
               }
               break;
            case 32:
               if ( key == SOFT_LEFT ) {
                  this.toMainMenu();
               } else if ( key == SOFT_RIGHT ) {
                  // Screen 32 is shown after a failed unlock message; right soft goes back to 31
                  // to try again.
                  GameState.screenState = 31;
               }
         }

         // The shop (20, 21) and the game menu (26 to 29) hold play until the field or its overlays
         // show again; 24, 25, 31 and 32 hold it of their own, and 31 lets it go here when it leads
         // to the field.
         int screen = GameState.screenState;
         // For example, leaving the shop for 16 clears the flag and update() runs again, while 20,
         // 21 and 26 to 30 set it; 16 to 19 and 23 clear it.
         if ( screen >= 16 && screen < 31 && screen != 24 && screen != 25 ) {
            GameCanvas.quitRequested = screen == 20 || screen == 21 || screen >= 26;
         }
      }
   }

   /**
    * The cursor stays in 0..2. The notice is cleared on every fire, so an old message does not
    * stay under a new choice.
    */
   private void mainMenu ( int key ) {
      GameWorld world = this.world;
      if ( key == UP && world.menuCursor > 0 ) {
         --world.menuCursor;
      } else if ( key == DOWN && world.menuCursor < 2 ) {
         ++world.menuCursor;
      } else if ( key == FIRE ) {
         world.canvas.notice = null;
         if ( world.menuCursor == 0 ) {
            world.startNewGame();
         } else if ( world.menuCursor == 1 && SaveLoader.hasSave() ) {
            world.loadGame();
         } else if ( world.menuCursor == 1 ) {
            world.canvas.notice = "没有存档";
         } else {
            world.canvas.exit();
         }
      }
   }

   private void toMainMenu () {
      // Cancelling the shared timer stops every running cooldown task; nulling it lets the next
      // game's setup tell that none is running.
      if ( Ticker.timer != null ) {
         Ticker.timer.cancel();
         Ticker.timer = null;
      }

      // running false ends the CountdownThread loop, and quitRequested is cleared so the next game
      // does not start held.
      GameState.running = false;
      GameCanvas.quitRequested = false;
      // Its sleep may outlast the way back here, and it would count a new game's time too.
      if ( this.world.countdown != null ) {
         this.world.countdown.interrupt();
      }

      // The world is reset before screen 0 is set, so the frame loop does not paint the main menu
      // over the old game's state.
      this.world.resetGame();
      this.world.menuCursor = 0;
      GameState.screenState = 0;
   }

   private void openMenu () {
      // menuPage holds the screen the menu was opened from; gameMenu returns there on entry 0 or
      // right soft.
      GameWorld.menuPage = GameState.screenState;
      this.world.menuCursor = 0;
      GameState.screenState = 26;
   }

   /**
    * Back from the hero's entrance (19) or its skill (30) to the field, with the view where it was.
    */
   private void resume () {
      GameWorld world = this.world;
      // Restores the view saved before the interruption. clampCursor keeps the column on screen:
      // with prevViewX 80 the visible columns are 2 to 7.
      world.playerTurn = true;
      world.tickEnabled = true;
      world.viewX = world.prevViewX;
      world.cursorRow = world.prevCursorRow;
      this.clampCursor( world.viewX / 40 );
      GameWorld.layers.setViewWindow( world.viewX, 0, 240, 320 );
      GameState.screenState = 16;
   }

   /**
    * Keeps the cursor on one of the six columns shown from column first on.
    */
   private void clampCursor ( int first ) {
      // Clamps cursorCol into first..first+5, e.g. with first 2 a column of 9 becomes 7 and 0
      // becomes 2.
      this.world.cursorCol = Math.max( first, Math.min( first + 5, this.world.cursorCol ) );
   }

   private void moveRow ( int key ) {
      // Rows run from 0 to 5, the six rows of the tower grid.
      if ( key == UP && this.world.cursorRow > 0 ) {
         --this.world.cursorRow;
      } else if ( key == DOWN && this.world.cursorRow < 5 ) {
         ++this.world.cursorRow;
      }
   }

   /**
    * Moves the cursor over the six cells of the towers, for placing a tower or equipment.
    */
   private void moveOnCells ( int key ) {
      // Columns are limited to 0..5 here, unlike the field, whose cursor follows the scrolled
      // view.
      this.moveRow( key );
      if ( key == LEFT && this.world.cursorCol > 0 ) {
         --this.world.cursorCol;
      } else if ( key == RIGHT && this.world.cursorCol < 5 ) {
         ++this.world.cursorCol;
      }
   }

   /**
    * The cells of the towers are drawn unscrolled while placing.
    */
   private void showCells () {
      // With viewX 0 the cells 0 to 5 are on screen, and the cursor is clamped into them.
      this.world.viewX = 0;
      GameWorld.layers.setViewWindow( 0, 0, 240, 320 );
      this.clampCursor( 0 );
   }

   private void field ( int key, boolean scroll ) {
      GameWorld world = this.world;
      this.moveRow( key );
      if ( key == LEFT || key == RIGHT ) {
         int step = key == LEFT ? -1 : 1;
         if ( scroll ) {
            // The view scrolls one 40-px cell per press, between 0 and 240: from 200 right goes to
            // 240, and a further press stays at 240.
            world.viewX = Math.max( 0, Math.min( 240, world.viewX + 40 * step ) );
            GameWorld.layers.setViewWindow( world.viewX, 0, 240, 320 );
         }

         // The cursor moves with each press and is then clamped to the visible columns. When the
         // view scrolls too, it keeps its place on screen: viewX 0 to 40 takes cursorCol 3 to 4,
         // still visible. Without scrolling, column 5 + 1 is clamped back to 5 at viewX 0.
         world.cursorCol += step;
         this.clampCursor( world.viewX / 40 );
      } else if ( key == FIRE && world.cursorCol < 6 ) {
         // detailIndex is the kind on the cell; 0 is an empty cell, which towerBar treats as the
         // build menu.
         world.detailIndex = GameWorld.towerKinds[world.cursorCol][world.cursorRow];
         world.selectedSlot = 0;
         GameState.screenState = 17;
      } else if ( key == SOFT_LEFT ) {
         this.openMenu();
      } else if ( key == SOFT_RIGHT ) {
         GameState.screenState = 20;
      }
   }

   /**
    * Returns the first UPGRADES row matching kind and slot, or null: upgrade(58, 1) gives {58, 1,
    * 61, 450}, upgrade(56, 0) gives null.
    */
   private static int[] upgrade ( int kind, int slot ) {
      for( int i = 0; i < UPGRADES.length; ++i ) {
         if ( UPGRADES[i][0] == kind && UPGRADES[i][1] == slot ) {
            return UPGRADES[i];
         }
      }

      return null;
   }

   private void towerBar ( int key ) {
      GameWorld world = this.world;
      int kind = world.detailIndex;
      Tower tower = GameWorld.towers[world.cursorCol][world.cursorRow];
      // The build menu and hero towers offer slots 0..3. Another kind offers 0..1 if it has a
      // slot-1 upgrade and only slot 0 otherwise: 58 gives 1, 60 gives 0. kind is tested first, so
      // isHero is never called for an empty cell.
      int lastSlot = kind == 0 || tower.isHero() ? 3 : upgrade( kind, 1 ) != null ? 1 : 0;
      if ( key == LEFT && world.selectedSlot > 0 ) {
         --world.selectedSlot;
      } else if ( key == RIGHT && world.selectedSlot < lastSlot ) {
         ++world.selectedSlot;
      } else if ( key == SOFT_LEFT ) {
         GameState.screenState = 23;
      } else if ( key == SOFT_RIGHT ) {
         world.releaseTowerImages();
         GameState.screenState = 16;
      } else if ( key == FIRE && kind == 0 ) {
         this.showCells();
         world.moveCursorToFreeCell();
         GameState.screenState = 18;
      } else if ( key == FIRE ) {
         // Costs are passed to canAfford and chargeMoney as negative amounts: upgrading kind 53 at
         // slot 0 charges -250 and builds 54 on the same cell.
         int[] next = upgrade( kind, world.selectedSlot );
         if ( next != null && world.canAfford( -next[3] ) ) {
            world.chargeMoney( -next[3] );
            world.ticker.placeTower( world.cursorCol, world.cursorRow, next[2] );
            world.releaseTowerImages();
            GameState.screenState = 16;
         } else if ( next != null ) {
            GameWorld.buildError = 2;
         } else if ( world.selectedSlot == 0 && tower.hasSkill ) {
            world.ticker.castSkill( world.cursorCol, world.cursorRow );
         } else if ( world.selectedSlot > 0 && tower.equipAt( world.selectedSlot ) == 4 ) {
            world.ticker.refresh( world.cursorCol, world.cursorRow, world.selectedSlot );
         }
      }
   }

   /**
    * Screen 18: a tower goes only on a free cell with no live enemy on it.
    */
   private void placeTower ( int key ) {
      GameWorld world = this.world;
      this.moveOnCells( key );
      // The cell must be empty and hasTargetInRange false before anything is charged.
      if ( key == FIRE && GameWorld.towerKinds[world.cursorCol][world.cursorRow] == 0 && !world.hasTargetInRange() ) {
         // towerBar keeps selectedSlot within 0..3 for the build menu, and each of those slots has
         // a kind-0 row, so build is found.
         int[] build = upgrade( 0, world.selectedSlot );
         if ( world.canAfford( -build[3] ) ) {
            world.chargeMoney( -build[3] );
            world.ticker.placeTower( world.cursorCol, world.cursorRow, build[2] );
            world.canvas.playTone( 72 );
            GameState.screenState = 16;
         } else {
            // Going back to screen 17 shows the money error over the build menu.
            GameWorld.buildError = 1;
            GameState.screenState = 17;
         }
      } else if ( key == SOFT_LEFT ) {
         this.openMenu();
      } else if ( key == SOFT_RIGHT ) {
         GameState.screenState = 16;
      }
   }

   /**
    * A 3 by 4 grid: rows 0 and 1 are equipment items 0 to 7 (row * 4 + col), row 2 is the life
    * pool.
    */
   private void shop ( int key ) {
      GameWorld world = this.world;
      if ( key == UP && world.shopRow > 0 ) {
         --world.shopRow;
      } else if ( key == DOWN && world.shopRow < 2 ) {
         ++world.shopRow;
      } else if ( key == LEFT && world.shopCol > 0 ) {
         --world.shopCol;
      } else if ( key == RIGHT && world.shopCol < 3 ) {
         ++world.shopCol;
      } else if ( key == SOFT_LEFT ) {
         this.openMenu();
      } else if ( key == SOFT_RIGHT ) {
         world.releaseLifePoolImages();
         GameState.screenState = 16;
      } else if ( key == FIRE && world.shopRow < 2 ) {
         // Only checks the price here; the money is taken when the item is put on a tower on
         // screen 21.
         if ( world.canAfford( -Tower.EQUIP_PRICES[world.shopRow * 4 + world.shopCol] ) ) {
            this.showCells();
            GameState.screenState = 21;
         } else {
            GameWorld.buildError = 3;
         }
      } else if ( key == FIRE ) {
         this.lifePool( world.shopCol );
      }
   }

   /**
    * The shop's third row: repair, upgrade, 2000 gold by SMS, invincibility.
    */
   private void lifePool ( int col ) {
      GameWorld world = this.world;
      PlayerData pool = GameWorld.player;
      // col 0 repairs for 1000, col 1 upgrades at POOL_PRICES of the current level (level 2 costs
      // 5000), col 3 buys invincibility for 3000; col 2 sends a message and pays nothing.
      int price = col == 0 ? 1000 : col == 1 ? POOL_PRICES[Math.min( pool.level, 3 )] : 3000;
      if ( col == 2 ) {
         if ( !SmsSender.sending ) {
            new SmsSender( world, false ).start();
         }
      } else if ( col == 0 && pool.life >= pool.maximum ) {
         GameWorld.buildError = 9;
      } else if ( col == 1 && pool.level == 4 ) {
         GameWorld.buildError = 8;
      } else if ( !world.canAfford( -price ) ) {
         GameWorld.buildError = 3;
      } else {
         world.chargeMoney( -price );
         if ( col == 0 ) {
            // Heals 1000, never past maximum.
            pool.life = Math.min( pool.maximum, pool.life + 1000 );
         } else if ( col == 1 ) {
            pool.setLevel( pool.level + 1 );
         } else {
            pool.invincible = INVINCIBLE_FRAMES;
         }
      }
   }

   /**
    * Screen 21: the bought item goes into the first free slot of a hero tower.
    */
   private void placeEquipment ( int key ) {
      GameWorld world = this.world;
      this.moveOnCells( key );
      if ( key == SOFT_LEFT ) {
         // The index is recomputed from the shop cursor, which screen 21 does not move.
         int item = world.shopRow * 4 + world.shopCol;
         Tower tower = GameWorld.towers[world.cursorCol][world.cursorRow];
         // The rules are checked in order, so the first one broken decides the error: no hero
         // tower 4, no free slot 5, item 0 twice 7, no money 3.
         if ( tower == null || !tower.isHero() ) {
            GameWorld.buildError = 4;
         } else if ( tower.equipFull() ) {
            GameWorld.buildError = 5;
         } else if ( item == 0 && tower.hasEquip( 0 ) ) {
            GameWorld.buildError = 7;
         } else if ( !world.canAfford( -Tower.EQUIP_PRICES[item] ) ) {
            GameWorld.buildError = 3;
         } else {
            world.chargeMoney( -Tower.EQUIP_PRICES[item] );
            tower.addEquip( item );
            // After a purchase play goes back to the field; right soft instead returns to the
            // shop.
            this.leaveEquipment( 16 );
         }
      } else if ( key == SOFT_RIGHT ) {
         this.leaveEquipment( 20 );
      }
   }

   /**
    * Screen 21 hides the bottom bar's four towers; they come back when it is left.
    */
   private void leaveEquipment ( int screen ) {
      // The first four tower sprites are shown again whichever way screen 21 is left.
      for( int i = 0; i < 4; ++i ) {
         this.world.towerSprites[i].setVisible( true );
      }

      GameState.screenState = screen;
   }

   /**
    * The cursor runs over the seven entries 0..6.
    */
   private void gameMenu ( int key ) {
      GameWorld world = this.world;
      if ( key == UP && world.menuCursor > 0 ) {
         --world.menuCursor;
      } else if ( key == DOWN && world.menuCursor < 6 ) {
         ++world.menuCursor;
      } else if ( key == SOFT_RIGHT || (key == FIRE || key == SOFT_LEFT) && world.menuCursor == 0 ) {
         world.releaseHelpImages();
         GameState.screenState = GameWorld.menuPage;
      } else if ( key == FIRE || key == SOFT_LEFT ) {
         // Entry 1 opens the save screen, 2 toggles sound, 3 opens screen 28, 4 the shop, 5
         // returns to the main menu and 6 asks before exiting.
         switch( world.menuCursor ) {
            case 1:
               GameState.screenState = 27;
               break;
            case 2:
               world.canvas.soundOn = !world.canvas.soundOn;
               break;
            case 3:
               GameState.screenState = 28;
               break;
            case 4:
               GameState.screenState = 20;
               break;
            case 5:
               this.toMainMenu();
               break;
            case 6:
               GameState.screenState = 29;
         }
      }
   }
}
