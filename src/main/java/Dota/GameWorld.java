/*
 * Runs one play session of a lane-based tower defence game: a 6×6 grid of player towers, soldiers
 * and an enemy hero that start to the right of it, a life pool, gold and an item shop.
 * startNewGame loads images and calls initLevel to fill the per-level tables, and loadGame runs it
 * and then restores a save through SaveLoader. After that, update advances the game flow one step
 * per call, paint draws whichever screen GameState.screenState names, and dispatchCommand hands
 * key commands to CommandHandler. Each level has two halves: first-half soldiers, then, once all
 * are counted in preNumbers[0], a saved checkpoint, an enemy hero and later soldiers counted in
 * afterNumbers[0]. Most game state is public and static, and the static addReward and addKill are
 * how kills and rewards reach the counters and money.
 */
package Dota;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import unnamed.ArcherTower;
import unnamed.BombSoldier;
import unnamed.Footsoldier;
import unnamed.GameObject;
import unnamed.Hero;
import unnamed.MageTower;
import unnamed.PlayerData;
import unnamed.SaveLoader;
import unnamed.Soldier;
import unnamed.SupportTower;
import unnamed.Tower;
import unnamed.TreeTower;

/**
 * Grid cells are 40×40 pixels and indexed [col][row]. A cell's layer coordinates are (col*40,
 * row*40), and it appears 20 pixels lower on screen because layers are painted with viewY = 20,
 * below the status bar. The six rows therefore end at screen y 260, where the tower bar and the
 * detail text begin. Soldiers and the hero are placed at layer x 360 or 440, off screen until the
 * view is scrolled right.
 */
public final class GameWorld {
   public GameCanvas canvas;
   private CommandHandler commands;
   /**
    * Static playfield scene. initLevel creates it with the cursor sprite as its only layer (index
    * 0), placeHero and update insert the hero at index 1, clearLevel removes soldier sprites from
    * it, and resetGame sets it to null. Its view window is always 240×320 and starts at viewX.
    */
   public static LayerManager layers;
   /**
    * Built in the constructor with this world. update calls tick on it only while playerTurn and
    * tickEnabled are both true, and the tower-choice screen paints its overlay; loadGame restarts
    * its equipment and skill timers after a load.
    */
   public Ticker ticker;
   /**
    * Holds the four tower-choice sprites of towerSprites. It is painted at screen y 260, so the
    * sprite positions set in initLevel, (3,1), (43,1), (85,0) and (123,1), land in the bar below
    * the grid.
    */
   private LayerManager barLayers;
   /**
    * Seeded from the clock, so lanes differ between runs; placeHero takes lanes 0..4 from it and
    * placeSoldiers takes lanes 0..5.
    */
   public Random random = new Random(System.currentTimeMillis());
   public static Object lock = null;
   public static Object moneyLock = null;
   /**
    * Runs from 1 to 8 and indexes every per-level table. initLevel sets it to 1, and update raises
    * it after a level's later half ends; at level 8 update sets gameOver instead of raising it.
    */
   public static int currentLevel = 0;
   /**
    * Left edge of the layer view window, in layer pixels. At 0 the grid is shown, at 240 the view
    * is one full screen to the right, and scrollView(200) lands in between. drawBackground turns
    * it into a count of dirt columns.
    */
   public int viewX;
   public int selectedTower;
   /**
    * Grid cell under the cursor. towerKinds and towers are read at [cursorCol][cursorRow], so a
    * lookup needs both within 0..5. drawTowerHp and drawEnemyHeroHp test for a column above 5
    * before they index.
    */
   public int cursorCol;
   public int cursorRow;
   /**
    * Highlighted entry in the bottom bar, 0..3. It picks the tower image, price or equipment slot
    * shown, and paint draws the red selection box at x = selectedSlot*42.
    */
   public int selectedSlot;
   /**
    * Vertical offset handed to layers.paint. initLevel sets it to 20, so layer y 0 is drawn just
    * under the 20-pixel status bar, matching the +20 that drawBackground, drawGrid and the cursor
    * boxes add.
    */
   private int viewY;
   /**
    * Lane y positions are lane*cellHeight, so a soldier's or the hero's y is exactly its row times
    * 40. hasTargetInRange relies on that when it compares y values with ==.
    */
   public int cellHeight = 40;
   public int cellWidth = 40;
   /**
    * Exclusive end slot of each level's later-half soldiers (indexes 1..8). The later half uses
    * slots preNumbers[level] up to this value; for level 1 that is slots 5..12.
    */
   public static int[] soldierEnds = new int[9];
   /**
    * Index 0 is the live count of first-half soldiers reported through addReward or addKill, and
    * indexes 1..8 give each level's first-half soldier count. update starts the later half when
    * preNumbers[0] equals preNumbers[currentLevel].
    */
   public static int[] preNumbers = new int[9];
   /**
    * Same layout for the later half: index 0 counts soldiers reported while soldierStart is
    * non-zero, and indexes 1..8 give the expected total. For levels 1..7 the total equals
    * soldierEnds[level] - preNumbers[level], e.g. 13 - 5 = 8 for level 1.
    */
   public static int[] afterNumbers = new int[9];
   /**
    * Kind code of the tower in each cell, indexed [col][row]. 0 means empty; the other values this
    * class tests are the 53..70 codes that createTower accepts. Loops check this array, not
    * towers, to decide whether a cell is built.
    */
   public static int[][] towerKinds = new int[6][6];
   /**
    * Tower objects kept parallel to towerKinds. clearLevel and loadGame dereference towers[i][j]
    * wherever towerKinds is non-zero, so both arrays have to be filled and cleared together.
    */
   public static Tower[][] towers = new Tower[6][6];
   /**
    * Per-cell level and free flag; initLevel resets every cell to 1 and true.
    */
   private int[][] towerLevels = new int[6][6];
   private boolean[][] cellFree = new boolean[6][6];
   /**
    * Set when life drops below 0, or when level 8's later half ends. The next update reads it
    * first and picks the win or lose screen.
    */
   public static boolean gameOver;
   /**
    * When true, the next update resets the level and spawns its first half. initLevel sets it for
    * level 1, and update sets it again after each finished level.
    */
   public boolean levelNeedsStart;
   /**
    * Frame tables for Sprite.setFrameSequence. Each entry is a frame index in the sheet, and
    * repeating an index holds that frame for more nextFrame calls; walkFrames, for example, shows
    * frames 0..3 for two steps each, an eight-step cycle.
    */
   public static int[] walkFrames = new int[]{0, 0, 1, 1, 2, 2, 3, 3};
   public static int[] attackFrames = new int[]{4, 4, 4, 4, 5, 5, 5, 5};
   public static int[] deathFrames = new int[]{4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5};
   public static int[] idleFrames = new int[]{4, 4, 4, 5, 5, 5};
   public static int[] stopFrames = new int[]{6, 6, 6, 6, 6, 7, 7, 7, 7, 7};
   private static int[] heroRunFrames = new int[]{0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1};
   public static int[] heroAttackFrames = new int[]{2, 2, 3, 3, 4, 4, 5, 5};
   public static int[] heroSkillFrames = new int[]{8, 8, 8, 8, 8, 9, 9, 9, 9, 9};
   public static int[] towerIdleFrames = new int[]{0, 0, 0, 0, 0, 1, 1, 1, 1, 1};
   public static int[] towerFireFrames = new int[]{2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3};
   public static int[] towerAttackFrames = new int[]{2, 2, 2, 2, 2, 3, 3, 3, 3};
   public static int[] towerReloadFrames = new int[]{2, 2, 2, 3, 3, 3, 3};
   public static int[] towerHitFrames = new int[]{4, 4, 4, 4, 4, 5, 5, 5, 5, 5};
   public static int[] soldierBlastFrames = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3};
   public static int[] soldierExplodeFrames = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3};
   /**
    * GameObject effects in play. clearLevel hides each one and empties the vector whenever a half
    * starts or a level ends.
    */
   public static Vector effects = null;
   /**
    * Per-slot flags for the 20 soldier slots. They are cleared whenever a half's soldiers are
    * created or shown, and soldierSpawned is cleared again for the next level's slots when a level
    * ends.
    */
   private boolean[] soldierDying = new boolean[20];
   private boolean[] soldierSpawned = new boolean[20];
   /**
    * This class only clears it. update ends a level when the later-half count is complete and this
    * flag is true.
    */
   public static boolean heroDead = false;
   /**
    * True from the start of a level's later half until the level ends. drawEnemyHeroHp shows hero
    * health only while it is set, and loadGame branches on it after a load.
    */
   public boolean inLaterHalf;
   /**
    * 0 for the four build choices; otherwise a tower kind code, 53..70, whose options or details
    * are shown. paint's tower-choice screen and drawTowerDetail both switch on it.
    */
   public int detailIndex;
   /**
    * Shared gold balance. Costs are passed as negative amounts: chargeMoney adds the amount, and
    * canAfford tests money + cost >= 0. addReward adds kill rewards.
    */
   public static int money;
   /**
    * Message code shown by drawBuildError, 0..11, where 0 shows nothing. It is only reset to 0 in
    * initLevel here, so a message stays visible until another class changes the code.
    */
   public static int buildError;
   /**
    * False during the enemy hero's intro after the later half begins. While false, update only
    * animates the hero and does not tick the game.
    */
   public boolean playerTurn = true;
   /**
    * Selected cell of the 3-row by 4-column shop grid on the life-pool screen. The same pair picks
    * the equipment tile drawn on screen 21.
    */
   public int shopRow;
   public int shopCol;
   /**
    * Per-level seconds, shown by drawLevelTime as 0:SS. update zeroes the current level's entry
    * when its later half begins.
    */
   public int[] levelTimes = new int[9];
   /**
    * Level 8 has no first-half soldiers, so its later half waits for this flag instead of a count.
    * update clears it whenever a level starts, and loadGame sets it when the save was taken in a
    * first half.
    */
   public static boolean lateHalfReady;
   public static boolean debugFlag = false;
   /**
    * Slot range of the active half, set by computeSoldierRange. A soldierStart of 0 is how
    * addReward, addKill and clearLevel tell the first half from the later one.
    */
   public static int soldierStart;
   public static int soldierEnd;
   /**
    * Screen shown behind the menu, save, help and quit panels. 18, 20 and 23 match the screen
    * states of the same numbers, and any other value draws the plain playfield.
    */
   public static int menuPage;
   /**
    * Highlighted row of the in-game menu, 0..6 from top to bottom; paint redraws that row in
    * green.
    */
   public int menuCursor = 0;
   /**
    * A new thread is made and started each time a level starts.
    */
   public CountdownThread countdown;
   public static Image bgImage;
   public static Image pauseImage;
   public static Image buttonImage;
   public static Image uiImage;
   public static Image statusImage;
   public static Image overlayImage;
   /**
    * Strip of 8×8 digit glyphs with digit d at source x = 8*d; drawPrice and drawMoney cut their
    * digits from it.
    */
   private Image digitsImage;
   private Image barImage;
   /**
    * Loading-bar strip used by drawLoadingBar; startNewGame drops it once loading is finished.
    */
   private Image loadingImage;
   private Image towerIntroImage;
   public Image heroIntroImage;
   /**
    * Full-screen translucent image built in initLevel. The menu, help, save, quit, result and
    * unlock screens draw it over the scene before their panel.
    */
   private Image dimOverlay;
   public Image tipImage;
   public Image helpImage;
   private Image lifePoolImage;
   private Image menuBarImage;
   public Image skillLoadingImage;
   public Image towerImage1;
   public Image towerImage2;
   public Image towerImage3;
   public Image towerImage4;
   public Image equipImage;
   private Image introPicture;
   private Image skillPicture;
   public Hero hero;
   public static PlayerData player = null;
   private Sprite cursorSprite;
   /**
    * Twenty slots shared by both halves. First-half soldiers sit in slots 0..preNumbers[level]-1,
    * and later-half ones keep their own higher indexes, so slots outside the active half are null.
    */
   public static Soldier[] soldiers = new Soldier[20];
   /**
    * Four animated icons for the tower-choice bar. The index matches selectedSlot and the sheets
    * towerImage1..towerImage4.
    */
   public Tower[] towerSprites = new Tower[4];
   public static Image bombImage;
   public static Image iconImage;
   public static Image frameImage;
   public static Image heroIcon;
   public static Image flagImage;
   public static Image cursorImage;
   /**
    * Cleared when the hero-skill intro starts. Together with playerTurn it decides whether update
    * ticks the game; initLevel sets it back to true.
    */
   public boolean tickEnabled = true;
   public static Object renderLock;
   /**
    * This class only sets it to true. When it is found false, the next update switches once to the
    * hero-skill intro (screen 30) and then restores it.
    */
   public static boolean skillReady = true;
   private Image outcomeImage;
   public SaveLoader saveLoader;
   public Image menuImage;
   /**
    * Values from just before the last scrollView, recorded so the earlier view and cursor row can
    * be restored.
    */
   public int prevViewX;
   public int prevCursorRow;
   public boolean towerMenuShown = true;
   private Image grassImage;
   private Image dirtImage;
   private Image poolImage;

   /**
    * Creates the Ticker and CommandHandler bound to this world, plus fresh effect list and lock
    * objects. Images, layers and tables stay null until startNewGame runs, so update and paint
    * need startNewGame or loadGame first.
    */
   public GameWorld ( MIDlet midlet, GameCanvas gameCanvas ) {
      this.canvas = gameCanvas;
      this.ticker = new Ticker( this );
      this.commands = new CommandHandler( this );
      effects = new Vector();
      lock = new Object();
      renderLock = new Object();
      moneyLock = new Object();
      System.out.println( "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!" );
   }

   /**
    * Advances the game flow by one step, in a fixed order: report a finished game, start a level,
    * switch to the later half, finish a level, begin the hero-skill intro, then either tick the
    * game or animate only the hero. Each check reads counters and flags that the earlier checks or
    * other classes set, so the order decides which transition happens first within a call.
    */
   public final void update () {
      // gameOver is only set at the end of a call (life below zero) or when level 8 ends, so the
      // win or lose screen appears on the following frame. A life of exactly 0 counts as a
      // loss.
      if ( gameOver ) {
         // Requesting a quit and cancelling the shared Ticker timer stop the loop before the
         // result screen; paint shows the loss text for state 25 and the win text for state 24.
         GameCanvas.quitRequested = true;
         if ( player.life <= 0 ) {
            System.out.println( "你输了" );
            Ticker.timer.cancel();
            GameState.screenState = 25;
         } else {
            System.out.println( "你赢了" );
            Ticker.timer.cancel();
            GameState.screenState = 24;
         }
      }

      // Only a negative life sets the flag, so a life of exactly 0 does not end the game by
      // itself.
      if ( player.life < 0 ) {
         gameOver = true;
      }

      // clearLevel runs first, while soldierStart still describes the half that just ended, so it
      // removes that half's slots. computeSoldierRange(false) is called only after the new
      // soldiers exist.
      if ( this.levelNeedsStart ) {
         this.clearLevel();
         lateHalfReady = false;
         this.levelNeedsStart = false;
         System.out.println( "*******************begin to count********" );
         // A fresh countdown thread starts before the first-half soldiers are created hidden by
         // createSoldiers.
         this.countdown = new CountdownThread( this );
         this.countdown.start();
         System.out.println( "***********************end counting****************" );
         this.createSoldiers( currentLevel );
         // Resets the first-half counter. For level 8, preNumbers[8] is 0, so this makes the
         // later-half test match at once, which is why level 8's branch also needs lateHalfReady.
         preNumbers[0] = 0;
         this.inLaterHalf = false;
         this.playerTurn = true;
         // soldierStart becomes 0, so addReward and addKill now count into preNumbers[0].
         this.computeSoldierRange( false );
         if ( currentLevel == 8 ) {
            heroDead = false;
         }
      }

      // The first half is fully counted; for level 1 that is when preNumbers[0] reaches 5. Level 8
      // is excluded because its first-half count is 0 and would match on the very first frame.
      if ( preNumbers[0] == preNumbers[currentLevel] && currentLevel != 8 ) {
         // The save is written before any later-half state changes, so it records the world as it
         // stood when the first half ended.
         this.saveLoader.save();
         System.out.println( "存档*********进入下半关，英雄出场" );
         // soldierStart is still 0 here, so clearLevel removes the first-half slots;
         // computeSoldierRange(true) has to come after it or the wrong range would be cleared.
         this.clearLevel();
         this.levelTimes[currentLevel] = 0;
         // The hero is prepared first. placeBackSoldiers then empties all 20 slots and fills only
         // the later-half ones.
         this.placeHero( currentLevel );
         this.placeBackSoldiers( currentLevel );
         this.computeSoldierRange( true );

         // Only the later-half slots are shown, preNumbers[level] up to soldierEnds[level]; for
         // level 2 that is slots 5..14.
         for( int i = preNumbers[currentLevel]; i < soldierEnds[currentLevel]; ++i ) {
            if ( soldiers[i] != null ) {
               this.soldierDying[i] = false;
               this.soldierSpawned[i] = false;
               soldiers[i].setVisible( true );
            }
         }

         heroDead = false;
         this.setHeroRunFrames();
         this.hero.setVisible( true );
         // LayerManager draws index 0 on top. Inserting the hero at 1 keeps the cursor sprite,
         // appended first at index 0, above it.
         layers.insert( this.hero, 1 );
         // Jumps the view one screen right, where the hero and soldiers were placed, and shows the
         // hero intro (screen 19). With playerTurn false, update now only animates the hero.
         this.scrollView( 240 );
         GameState.screenState = 19;
         System.out.println( GameState.screenState );
         afterNumbers[0] = 0;
         this.inLaterHalf = true;
         this.playerTurn = false;
         // From here addReward feeds afterNumbers[0], so preNumbers[0] stays 0 and cannot match
         // the first-half count again.
         preNumbers[0] = 0;
         System.out.println( "后半关初始化完成. " );
      } else if ( currentLevel == 8 && lateHalfReady && preNumbers[0] == preNumbers[currentLevel] ) {
         this.saveLoader.save();
         System.out.println( "存档*********入下半关，英雄出场" );
         this.levelTimes[currentLevel] = 0;
         this.clearLevel();
         this.placeHero( currentLevel );
         this.placeBackSoldiers( currentLevel );
         heroDead = false;
         this.setHeroRunFrames();
         this.hero.setVisible( true );
         layers.insert( this.hero, 1 );
         this.scrollView( 240 );
         GameState.screenState = 19;
         System.out.println( GameState.screenState );
         afterNumbers[0] = 0;
         this.inLaterHalf = true;
         this.playerTurn = false;
         // preNumbers[0] becomes 1, so neither later-half branch matches again. afterNumbers[8]
         // drops from 1 to 0, so level 8 ends as soon as heroDead is set, with no soldier count to
         // wait for.
         ++preNumbers[0];
         afterNumbers[8] = 0;
         System.out.println( "后半关初始化完成. " );
      }

      // The later half is fully counted and its hero is dead. For level 1 that means 8 soldiers
      // counted; the world is saved and cleared, and the next update starts level 2 through
      // levelNeedsStart.
      if ( afterNumbers[0] == afterNumbers[currentLevel] && heroDead ) {
         this.saveLoader.save();
         System.out.println( "************后半天结束. 存档内存*********" );
         this.clearLevel();
         preNumbers[0] = 0;
         heroDead = false;
         this.levelNeedsStart = true;
         this.inLaterHalf = false;
         this.heroIntroImage = null;
         if ( currentLevel == 8 ) {
            gameOver = true;
         } else {
            ++currentLevel;
         }

         // Runs after currentLevel has moved on, so it clears the flags over the next level's
         // slots. After level 8 the level stays 8 and soldierEnds[8] is 0, so the loop does
         // nothing.
         for ( int i = 0; i < soldierEnds[currentLevel]; ++i ) {
            this.soldierSpawned[i] = false;
         }

         afterNumbers[0] = 0;
      }

      // One-shot switch: for as long as a hero exists, the frame shows the skill intro, stops
      // ticking and moves the view, and skillReady is restored either way.
      if ( !skillReady ) {
         if ( this.hero != null ) {
            this.setHeroRunFrames();
            this.tickEnabled = false;
            // At viewX 200, drawBackground shows one grass column and only the left 40 pixels of
            // the pool.
            this.scrollView( 200 );
            GameState.screenState = 30;
         }

         skillReady = true;
      }

      // While the hero intro or skill intro is up, the game does not tick; only the hero's
      // animation advances.
      if ( this.playerTurn && this.tickEnabled ) {
         this.ticker.tick();
      } else {
         if ( this.hero != null ) {
            this.hero.nextFrame();
         } else {
            System.out.println( "*******hero is null " );
         }
      }

   }

   /**
    * Jumps the view window to x with no animation, first recording the old viewX and cursorRow.
    * The window is always the full 240×320 screen.
    */
   private void scrollView ( int x ) {
      System.out.println( "镜头开始移动" );
      this.prevViewX = this.viewX;
      this.viewX = x;
      this.prevCursorRow = this.cursorRow;
      layers.setViewWindow( x, 0, 240, 320 );
      System.out.println( "镜头结束移动" );
   }

   /**
    * Grows the loading strip from width from toward to, step pixels at a time, and flushes after
    * each width so progress shows while startNewGame blocks. For example, (50, 100, 3) draws
    * widths 50, 53, …, 98, which is 17 flushes; each pass also redraws the caption.
    */
   private void drawLoadingBar ( int from, int to, int step ) {
      for( int width = from; width < to; width += step ) {
         // Copies the left width×14 pixels of the strip, anchored BOTTOM|LEFT (36) at y 300, so
         // the bar grows to the right.
         this.canvas.graphics.drawRegion( this.loadingImage, 0, 0, width, 14, 0, 0, 300, 36 );
         this.canvas.graphics.setColor( 224, 176, 24 );
         this.canvas.graphics.drawString( "装载游戏中", 80, 303, 36 );
         this.canvas.flushGraphics();
      }

   }

   /**
    * Puts every table and counter into its new-game state: per-level soldier counts and times,
    * level 1, 853 gold, an empty grid and new layer managers. It needs cursorSprite and all four
    * towerSprites to exist, because LayerManager.append rejects null, which is why startNewGame
    * creates them first.
    */
   private void initLevel () {
      System.out.println( "begining****initing*****" );
      GameState.levelLoaded = false;
      // One ARGB value fills all 240×320 = 76800 pixels. With processAlpha true, the image keeps
      // that value's alpha byte, so drawing it tints everything beneath.
      int[] pixels = new int[76800];

      for( int i = 0; i < 76800; ++i ) {
         pixels[i] = -1275068416;
      }

      this.dimOverlay = Image.createRGBImage( pixels, 240, 320, true );
      System.out.println( "begin***inting***number" );
      // Index 0 of preNumbers and afterNumbers holds the live counters, and indexes 1..8 hold the
      // levels. Level n's first half uses slots 0..preNumbers[n]-1 and its later half slots
      // preNumbers[n]..soldierEnds[n]-1; level 3 uses 0..5, then 6..17, which is the 12 that
      // afterNumbers[3] expects.
      preNumbers[0] = 0;
      preNumbers[1] = 5;
      preNumbers[2] = 5;
      preNumbers[3] = 6;
      preNumbers[4] = 6;
      preNumbers[5] = 6;
      preNumbers[6] = 6;
      preNumbers[7] = 6;
      preNumbers[8] = 0;
      afterNumbers[0] = 0;
      afterNumbers[1] = 8;
      afterNumbers[2] = 10;
      afterNumbers[3] = 12;
      afterNumbers[4] = 14;
      afterNumbers[5] = 14;
      afterNumbers[6] = 14;
      afterNumbers[7] = 14;
      afterNumbers[8] = 1;
      // The largest end is 20, the size of soldiers, so every later-half range fits the array.
      soldierEnds[1] = 13;
      soldierEnds[2] = 15;
      soldierEnds[3] = 18;
      soldierEnds[4] = 20;
      soldierEnds[5] = 20;
      soldierEnds[6] = 20;
      soldierEnds[7] = 20;
      soldierEnds[8] = 0;
      // Seconds per level, shown by drawLevelTime; levels 6 and 7 share 45.
      this.levelTimes[1] = 15;
      this.levelTimes[2] = 25;
      this.levelTimes[3] = 30;
      this.levelTimes[4] = 35;
      this.levelTimes[5] = 40;
      this.levelTimes[6] = 45;
      this.levelTimes[7] = 45;
      this.levelTimes[8] = 40;
      System.out.println( "ending***inting***number" );
      // Levels count from 1; index 0 of the per-level tables is never a level.
      currentLevel = 1;
      this.viewX = 0;
      this.selectedTower = 0;
      this.viewY = 20;
      this.cursorCol = 0;
      this.cursorRow = 0;
      this.selectedSlot = 0;
      this.detailIndex = 0;
      this.cellWidth = 40;
      this.cellHeight = 40;
      this.shopCol = 0;
      this.shopRow = 0;
      // New player record for a new game; loadGame later keeps its life across player.reset().
      player = new PlayerData( 1 );
      money = 853;
      buildError = 0;
      lateHalfReady = false;
      gameOver = false;
      this.inLaterHalf = false;
      this.levelNeedsStart = true;
      this.playerTurn = true;
      this.tickEnabled = true;
      skillReady = true;
      this.prevCursorRow = 0;
      this.prevViewX = 0;
      this.towerMenuShown = true;
      // A new scene holding only the cursor, at index 0, the topmost layer; later inserts at index
      // 1 stay beneath it.
      layers = new LayerManager();
      layers.append( this.cursorSprite );
      layers.setViewWindow( this.viewX, 0, 240, 320 );
      // The bar has its own layer manager so it can be painted at a fixed screen y, independent of
      // the playfield scroll.
      this.barLayers = new LayerManager();
      this.barLayers.append( this.towerSprites[0] );
      this.barLayers.append( this.towerSprites[1] );
      this.barLayers.append( this.towerSprites[2] );
      this.barLayers.append( this.towerSprites[3] );
      this.barLayers.setViewWindow( 0, 0, 240, 320 );
      this.towerSprites[0].setPosition( 3, 1 );
      this.towerSprites[1].setPosition( 43, 1 );
      this.towerSprites[2].setPosition( 85, 0 );
      this.towerSprites[3].setPosition( 123, 1 );

      // Empties the whole grid. towerKinds and towers are static, so this also drops any towers
      // left from an earlier session.
      for( int col = 0; col < 6; ++col ) {
         for ( int row = 0; row < 6; ++row ) {
            towerKinds[col][row] = 0;
            this.towerLevels[col][row] = 1;
            towers[col][row] = null;
            this.cellFree[col][row] = true;
         }
      }

      System.out.println( "ending****initing*****" );
   }

   /**
    * Loads the tower intro picture once and marks GameState.introLoaded. drawTowerDetail checks
    * that flag before calling here, and releaseIntro clears both so the next detail screen loads
    * the picture again.
    */
   private void loadIntroImage () {
      if ( this.introPicture == null ) {
         try {
            this.introPicture = Image.createImage( "/introduce_yuangushouhuzhe.jpg" );
         } catch ( IOException e ) {
            e.printStackTrace();
         }
      }

      GameState.introLoaded = true;
   }

   /**
    * Drops the intro picture and clears its flag, so drawTowerDetail reloads it the next time it
    * is needed.
    */
   public final void releaseIntro () {
      this.introPicture = null;
      GameState.introLoaded = false;
   }

   /**
    * Drops images used by the tower-choice screen. paint reloads towerIntroImage on that screen,
    * drawSkillCooldown reloads skillLoadingImage, and the shop screens reload equipImage.
    */
   public final void releaseTowerImages () {
      this.skillLoadingImage = null;
      this.towerIntroImage = null;
      this.equipImage = null;
   }

   /**
    * Same load-once pattern as loadIntroImage, guarded by GameState.skillLoaded, for the skill
    * pictures in drawTowerDetail.
    */
   private void loadSkillImage () {
      if ( this.skillPicture == null ) {
         try {
            this.skillPicture = Image.createImage( "/introduce_skill.jpg" );
         } catch ( IOException e ) {
            e.printStackTrace();
         }
      }

      GameState.skillLoaded = true;
   }

   public final void releaseSkillImage () {
      this.skillPicture = null;
      GameState.skillLoaded = false;
   }

   /**
    * Loads both images the life-pool shop needs and marks GameState.lifePoolLoaded;
    * releaseLifePoolImages clears both images and the flag together.
    */
   private void loadLifePoolImage () {
      if ( this.lifePoolImage == null ) {
         try {
            this.lifePoolImage = Image.createImage( "/lifepool.jpg" );
         } catch ( IOException e ) {
            e.printStackTrace();
         }
      }

      // The shop grid and the equipment tiles of screen 21 share this image, so it is loaded here
      // as well as on demand in paint.
      if ( this.equipImage == null ) {
         this.equipImage = GameState.loadImage( "/zhuangbei.jpg" );
      }

      GameState.lifePoolLoaded = true;
   }

   public final void releaseLifePoolImages () {
      this.equipImage = null;
      this.lifePoolImage = null;
      GameState.lifePoolLoaded = false;
   }

   private void loadHelpImage () {
      if ( this.helpImage == null ) {
         try {
            this.helpImage = Image.createImage( "/menu_help.jpg" );
         } catch ( IOException e ) {
            e.printStackTrace();
         }
      }

      GameState.helpLoaded = true;
   }

   /**
    * Also drops tipImage; paint reloads it on the save and quit screens and reloads helpImage on
    * the help screen.
    */
   public final void releaseHelpImages () {
      this.helpImage = null;
      this.tipImage = null;
      GameState.helpLoaded = false;
   }

   /**
    * Builds the first half of a level. It empties all 20 slots, decodes one sheet shared by every
    * soldier of the half, and for levels 3, 5 and 7 makes BombSoldier instances and loads
    * bombImage; level 8 creates no soldiers. Soldiers start hidden, and placeSoldiers then assigns
    * lanes, taking its slot range from currentLevel rather than from the level argument.
    */
   private void createSoldiers ( int level ) {
      System.out.println( "inting***soldier 前半关！！！ " );

      int i;
      // Nulling a slot does not remove its sprite from layers; clearLevel is what removes sprites.
      for( i = 0; i < soldiers.length; ++i ) {
         soldiers[i] = null;
      }

      Image sheet;
      switch( level ) {
         case 1:
            // The same sheet object is handed to every soldier of the half, so it is decoded once
            // per half rather than once per soldier.
            sheet = this.loadSpriteSheet( "soldier", 3413, 1839 );

            for( i = 0; i < preNumbers[1]; ++i ) {
               soldiers[i] = new Footsoldier( sheet, 50, 40 );
               soldiers[i].level = 1;
               soldiers[i].initPath();
               soldiers[i].setVisible( false );
               this.soldierDying[i] = false;
            }
            break;
         case 2:
            sheet = this.loadSpriteSheet( "soldier", 5256, 2244 );

            for( i = 0; i < preNumbers[2]; ++i ) {
               soldiers[i] = new Footsoldier( sheet, 50, 40 );
               soldiers[i].level = 2;
               soldiers[i].initPath();
               soldiers[i].setVisible( false );
               this.soldierDying[i] = false;
            }
            break;
         case 3:
            sheet = this.loadSpriteSheet( "soldier", 11748, 2530 );

            for( i = 0; i < preNumbers[3]; ++i ) {
               // On levels 3, 5 and 7 the soldiers are BombSoldier instances; the rest use
               // Footsoldier with the same 50×40 frame size.
               soldiers[i] = new BombSoldier( sheet, 50, 40 );
               soldiers[i].level = 3;
               soldiers[i].initPath();
               soldiers[i].setVisible( false );
               this.soldierDying[i] = false;
            }

            // Bomb soldiers come with a separate bomb sheet kept in the static bombImage.
            bombImage = this.loadSpriteSheet( "bomb", 7262, 1185 );
            break;
         case 4:
            sheet = this.loadSpriteSheet( "soldier", 0, 1491 );

            for( i = 0; i < preNumbers[4]; ++i ) {
               soldiers[i] = new Footsoldier( sheet, 50, 40 );
               soldiers[i].level = 4;
               soldiers[i].initPath();
               soldiers[i].setVisible( false );
               this.soldierDying[i] = false;
            }
            break;
         case 5:
            sheet = this.loadSpriteSheet( "soldier", 7504, 2137 );

            for( i = 0; i < preNumbers[5]; ++i ) {
               soldiers[i] = new BombSoldier( sheet, 50, 40 );
               soldiers[i].level = 5;
               soldiers[i].initPath();
               soldiers[i].setVisible( false );
               this.soldierDying[i] = false;
            }

            // The old bomb sheet is released before the new one is decoded, so both are not held
            // at once.
            bombImage = null;
            bombImage = this.loadSpriteSheet( "bomb", 6646, 612 );
            break;
         case 6:
            sheet = this.loadSpriteSheet( "soldier", 1495, 1914 );

            for( i = 0; i < preNumbers[6]; ++i ) {
               soldiers[i] = new Footsoldier( sheet, 50, 40 );
               soldiers[i].level = 6;
               soldiers[i].initPath();
               soldiers[i].setVisible( false );
               this.soldierDying[i] = false;
            }
            break;
         case 7:
            sheet = this.loadSpriteSheet( "soldier", 9645, 2099 );

            for( i = 0; i < preNumbers[7]; ++i ) {
               soldiers[i] = new BombSoldier( sheet, 50, 40 );
               soldiers[i].level = 7;
               soldiers[i].initPath();
               soldiers[i].setVisible( false );
               this.soldierDying[i] = false;
            }

            bombImage = null;
            bombImage = this.loadSpriteSheet( "bomb", 6117, 525 );
            break;
         // Level 8 has no first-half soldiers, so only the bomb sheet is released.
         case 8:
            bombImage = null;
      }

      // Passing false makes placeSoldiers use slots 0..preNumbers[currentLevel]-1.
      this.placeSoldiers( false );
      System.out.println( "ending*initing**soldier 前半关！！！" );
   }

   /**
    * Later-half twin of createSoldiers. It empties all slots and creates soldiers only in
    * preNumbers[level]..soldierEnds[level]-1, so their slot numbers continue after the first
    * half's.
    */
   private void placeBackSoldiers ( int level ) {
      System.out.println( "inting***soldier  后半关！！！！！！！" );

      int i;
      for( i = 0; i < soldiers.length; ++i ) {
         soldiers[i] = null;
      }

      Image sheet;
      switch( level ) {
         case 1:
            sheet = this.loadSpriteSheet( "soldier", 3413, 1839 );

            // For level 1 this fills slots 5..12 with eight Footsoldiers, and slots 0..4 stay
            // null.
            for( i = preNumbers[1]; i < soldierEnds[1]; ++i ) {
               soldiers[i] = new Footsoldier( sheet, 50, 40 );
               soldiers[i].level = 1;
               soldiers[i].initPath();
               soldiers[i].setVisible( false );
               this.soldierDying[i] = false;
            }
            break;
         case 2:
            sheet = this.loadSpriteSheet( "soldier", 5256, 2244 );

            for( i = preNumbers[2]; i < soldierEnds[2]; ++i ) {
               soldiers[i] = new Footsoldier( sheet, 50, 40 );
               soldiers[i].level = 2;
               soldiers[i].initPath();
               soldiers[i].setVisible( false );
               this.soldierDying[i] = false;
            }
            break;
         case 3:
            sheet = this.loadSpriteSheet( "soldier", 11748, 2530 );

            for( i = preNumbers[3]; i < soldierEnds[3]; ++i ) {
               soldiers[i] = new BombSoldier( sheet, 50, 40 );
               soldiers[i].level = 3;
               soldiers[i].initPath();
               soldiers[i].setVisible( false );
               this.soldierDying[i] = false;
            }

            bombImage = this.loadSpriteSheet( "bomb", 7262, 1185 );
            break;
         case 4:
            sheet = this.loadSpriteSheet( "soldier", 0, 1491 );

            for( i = preNumbers[4]; i < soldierEnds[4]; ++i ) {
               soldiers[i] = new Footsoldier( sheet, 50, 40 );
               soldiers[i].level = 4;
               soldiers[i].initPath();
               soldiers[i].setVisible( false );
               this.soldierDying[i] = false;
            }
            break;
         case 5:
            sheet = this.loadSpriteSheet( "soldier", 7504, 2137 );

            for( i = preNumbers[5]; i < soldierEnds[5]; ++i ) {
               soldiers[i] = new BombSoldier( sheet, 50, 40 );
               soldiers[i].level = 5;
               soldiers[i].initPath();
               soldiers[i].setVisible( false );
               this.soldierDying[i] = false;
            }

            bombImage = null;
            bombImage = this.loadSpriteSheet( "bomb", 6646, 612 );
            break;
         case 6:
            sheet = this.loadSpriteSheet( "soldier", 1495, 1914 );

            for( i = preNumbers[6]; i < soldierEnds[6]; ++i ) {
               soldiers[i] = new Footsoldier( sheet, 50, 40 );
               soldiers[i].level = 6;
               soldiers[i].initPath();
               soldiers[i].setVisible( false );
               this.soldierDying[i] = false;
            }
            break;
         case 7:
            sheet = this.loadSpriteSheet( "soldier", 9645, 2099 );

            for( i = preNumbers[7]; i < soldierEnds[7]; ++i ) {
               soldiers[i] = new BombSoldier( sheet, 50, 40 );
               soldiers[i].level = 7;
               soldiers[i].initPath();
               soldiers[i].setVisible( false );
               this.soldierDying[i] = false;
            }

            bombImage = null;
            bombImage = this.loadSpriteSheet( "bomb", 6117, 525 );
            break;
         case 8:
            bombImage = null;
      }

      // Passing true places slots preNumbers[currentLevel]..soldierEnds[currentLevel]-1.
      this.placeSoldiers( true );
      System.out.println( "ending*initing**soldier  后半关！！！！！！！" );
   }

   /**
    * Prepares the level's enemy hero, hidden, at x 360 in a random lane. The Hero object is
    * created once and afterward reused by giving it a new sheet through setImage; level 8 uses
    * 80×60 frames instead of 55×40. The caller makes it visible and inserts it into layers.
    */
   private void placeHero ( int level ) {
      System.out.println( "inting***hero" );
      // The previous sprite is released before a new sheet is set.
      if ( this.hero != null ) {
         this.hero.releaseSprite();
      }

      switch( level ) {
         case 1:
            // Only level 1 makes sure the hero's sprite exists and inserts it at layer index 1;
            // the other levels reuse the existing object with a new sheet.
            if ( this.hero == null ) {
               this.hero = new Hero( this.loadSpriteSheet( "hero", 21512, 3228 ), 55, 40, this );
            }

            if ( this.hero.sprite == null ) {
               this.hero.createSprite();
            }

            layers.insert( this.hero.sprite, 1 );
            this.hero.sprite.setVisible( false );
            this.hero.heroType = 1;
            break;
         case 2:
            if ( this.hero == null ) {
               this.hero = new Hero( this.loadSpriteSheet( "hero", 3072, 3856 ), 55, 40, this );
            } else {
               // Reuses the existing hero, replacing its image and frame size rather than building
               // a new object.
               this.hero.setImage( this.loadSpriteSheet( "hero", 3072, 3856 ), 55, 40 );
            }

            this.hero.heroType = 2;
            break;
         case 3:
            if ( this.hero == null ) {
               this.hero = new Hero( this.loadSpriteSheet( "hero", 6932, 3285 ), 55, 40, this );
            } else {
               this.hero.setImage( this.loadSpriteSheet( "hero", 6932, 3285 ), 55, 40 );
            }

            this.hero.heroType = 3;
            break;
         case 4:
            if ( this.hero == null ) {
               this.hero = new Hero( this.loadSpriteSheet( "hero", 0, 3068 ), 55, 40, this );
            } else {
               this.hero.setImage( this.loadSpriteSheet( "hero", 0, 3068 ), 55, 40 );
            }

            this.hero.heroType = 4;
            break;
         case 5:
            if ( this.hero == null ) {
               this.hero = new Hero( this.loadSpriteSheet( "hero", 24744, 2958 ), 55, 40, this );
            } else {
               this.hero.setImage( this.loadSpriteSheet( "hero", 24744, 2958 ), 55, 40 );
            }

            this.hero.heroType = 5;
            break;
         case 6:
            if ( this.hero == null ) {
               this.hero = new Hero( this.loadSpriteSheet( "hero", 27706, 2583 ), 55, 40, this );
            } else {
               this.hero.setImage( this.loadSpriteSheet( "hero", 27706, 2583 ), 55, 40 );
            }

            this.hero.heroType = 6;
            break;
         case 7:
            if ( this.hero == null ) {
               this.hero = new Hero( this.loadSpriteSheet( "hero", 10221, 3040 ), 55, 40, this );
            } else {
               this.hero.setImage( this.loadSpriteSheet( "hero", 10221, 3040 ), 55, 40 );
            }

            this.hero.heroType = 7;
            break;
         case 8:
            if ( this.hero == null ) {
               // The final hero has larger 80×60 frames.
               this.hero = new Hero( this.loadSpriteSheet( "hero", 13265, 8243 ), 80, 60, this );
            } else {
               this.hero.setImage( this.loadSpriteSheet( "hero", 13265, 8243 ), 80, 60 );
            }

            this.hero.heroType = 8;
      }

      // Animation restarts from its first frame, and the hero stays hidden until update shows it
      // after the later half begins.
      this.hero.resetFrames();
      this.hero.setVisible( false );
      // nextInt()%5 lies in -4..4, so the absolute value is a lane 0..4. For example, -13 % 5 = -3
      // gives lane 3 and y = 120.
      int lane = Math.abs( this.random.nextInt() % 5 );
      this.hero.setPosition( 360, lane * this.cellHeight );
      System.out.println( "ending***inting***hero" );
   }

   /**
    * Forwards a key command to CommandHandler; an IOException from it is printed and not passed
    * on.
    */
   public final void dispatchCommand ( int command ) {
      try {
         this.commands.dispatch( command );
      } catch ( IOException e ) {
         e.printStackTrace();
      }

   }

   /**
    * Draws one frame for the current GameState.screenState. Play screens share a layout: grass or
    * dirt from y 20, layers offset by viewY, the tower bar at y 260, the top status bar with gold,
    * pool life and time, and labels in both bottom corners. Overlay screens draw a scene, dim it
    * with dimOverlay and put a panel on top. States without a case, such as 22 set during loading,
    * draw nothing here.
    */
   public final void paint ( Graphics g ) {
      switch( GameState.screenState ) {
         // Main build view: cursor shown, tower bar and tower or hero health for the cell under
         // the cursor.
         case 16:
            this.cursorSprite.setVisible( true );
            g.setColor( 0, 0, 0 );
            g.fillRect( 0, 0, 240, 320 );
            this.drawBackground( g );
            // Anchor 36 is BOTTOM|LEFT, so the bar image sits flush with the bottom edge at y 320.
            g.drawImage( this.menuBarImage, 0, 320, 36 );
            // Cursor position in layer coordinates; painting layers with the viewY offset moves it
            // down 20 pixels onto the grid cell.
            this.cursorSprite.setPosition( this.cursorCol * this.cellWidth, this.cursorRow * this.cellHeight );
            // Layer y 0 lands at screen y 20, in line with the +20 that drawBackground and
            // drawGrid add.
            layers.paint( g, 0, this.viewY );
            // The bar sprites are painted at screen y 260, directly below the sixth grid row.
            this.barLayers.paint( g, 0, 260 );
            g.drawImage( this.barImage, 0, 0, 0 );
            this.drawMoney();
            g.setColor( 224, 176, 24 );
            g.drawString( "菜单", 25, 320, 36 );
            g.drawString( "生命之泉", 228, 320, 40 );
            this.drawLevelTime( g );
            // The two health readouts share one spot but never draw in the same frame: drawTowerHp
            // needs a tower under the cursor, and drawEnemyHeroHp needs the cursor past column 5
            // or on an empty cell.
            this.drawPoolLife( g );
            this.drawTowerHp( g );
            this.drawEnemyHeroHp( g );
            break;
         // Tower-choice screen: the bottom bar lists options for detailIndex, animates the
         // selected option's icon and shows a name and price.
         case 17:
            // The intro panel image is loaded on demand here and dropped by releaseTowerImages.
            if ( this.towerIntroImage == null ) {
               this.towerIntroImage = GameState.loadImage( "/towerintroduce.jpg" );
            }

            this.cursorSprite.setVisible( false );
            g.setColor( 0, 0, 0 );
            g.fillRect( 0, 0, 240, 320 );
            this.drawBackground( g );
            g.drawImage( this.menuBarImage, 0, 320, 36 );
            layers.paint( g, 0, this.viewY );
            this.barLayers.paint( g, 0, 260 );
            g.drawImage( this.barImage, 0, 0, 0 );
            this.drawMoney();
            this.drawLevelTime( g );
            this.drawPoolLife( g );
            g.setColor( 224, 176, 24 );
            g.drawString( "详细介绍", 10, 320, 36 );
            g.drawString( "返回", 217, 320, 40 );
            g.setColor( 255, 0, 0 );
            // 0 lists the four base towers; 53..70 are tower kind codes, each with one or two
            // options, and the hero kinds 56, 60, 62, 66 and 70 show a skill plus three equipment
            // slots.
            switch( this.detailIndex ) {
               // The four base towers. Each branch advances only its own bar sprite's animation,
               // so only the selected icon animates.
               case 0:
                  g.drawString( "扣钱:", 240, 265, 24 );
                  switch( this.selectedSlot ) {
                     case 0:
                        this.towerSprites[0].nextFrame();
                        g.drawImage( this.towerIntroImage, 240, 256, 40 );
                        g.drawString( "人族箭塔", 120, 256, 36 );
                        // drawPrice writes 100 as three digits ending at the right screen edge,
                        // under the "扣钱:" label drawn above.
                        this.drawPrice( 100 );
                        break;
                     case 1:
                        this.towerSprites[1].nextFrame();
                        g.drawImage( this.towerIntroImage, 240, 256, 40 );
                        g.drawString( "人族魔法塔", 120, 256, 36 );
                        this.drawPrice( 80 );
                        break;
                     case 2:
                        this.towerSprites[2].nextFrame();
                        g.drawImage( this.towerIntroImage, 240, 256, 40 );
                        g.drawString( "暗夜守护者", 120, 256, 36 );
                        this.drawPrice( 150 );
                        break;
                     case 3:
                        this.towerSprites[3].nextFrame();
                        g.drawImage( this.towerIntroImage, 240, 256, 40 );
                        g.drawString( "暗夜奇迹古树", 120, 256, 36 );
                        this.drawPrice( 120 );
                  }

                  break;
               // For the kind-code cases, slot 0 always exists, and some cases offer a second
               // option in slot 1.
               case 53:
                  g.drawString( "扣钱:", 240, 265, 24 );
                  switch( this.selectedSlot ) {
                     case 0:
                        this.towerSprites[0].nextFrame();
                        g.drawImage( this.towerIntroImage, 240, 256, 40 );
                        g.drawString( "人族炮塔", 120, 256, 36 );
                        this.drawPrice( 250 );
                  }

                  break;
               case 54:
                  g.drawString( "扣钱:", 240, 265, 24 );
                  switch( this.selectedSlot ) {
                     case 0:
                        this.towerSprites[0].nextFrame();
                        g.drawImage( this.towerIntroImage, 240, 256, 40 );
                        g.drawString( "人族高级箭塔", 120, 256, 36 );
                        this.drawPrice( 600 );
                  }

                  break;
               case 55:
                  switch( this.selectedSlot ) {
                     case 0:
                        g.drawImage( this.towerIntroImage, 240, 256, 40 );
                        g.drawString( "技能：加甲", 120, 256, 36 );
                        break;
                     case 1:
                        this.towerSprites[1].nextFrame();
                        g.drawImage( this.towerIntroImage, 240, 256, 40 );
                        g.drawString( "英雄船长", 120, 256, 36 );
                        g.drawString( "扣钱:", 240, 265, 24 );
                        this.drawPrice( 1500 );
                  }

                  break;
               // Hero tower: slot 0 describes the skill, and slots 1..3 show the item in each
               // equipment slot of the tower under the cursor. Those branches dereference
               // towers[cursorCol][cursorRow], so the cursor must be on a built tower while this
               // screen is shown.
               case 56:
                  switch( this.selectedSlot ) {
                     case 0:
                        g.drawImage( this.towerIntroImage, 240, 256, 40 );
                        g.drawString( "技能：溅射", 120, 256, 36 );
                        break;
                     case 1:
                        // equip1..equip3 hold item ids; -1 draws nothing, as drawEquipIcon shows.
                        this.drawEquipIcon( g, towers[this.cursorCol][this.cursorRow].equip1 );
                        break;
                     case 2:
                        this.drawEquipIcon( g, towers[this.cursorCol][this.cursorRow].equip2 );
                        break;
                     case 3:
                        this.drawEquipIcon( g, towers[this.cursorCol][this.cursorRow].equip3 );
                  }

                  // The hero kinds 56, 60, 62 and 70 paint the ticker overlay here as well as
                  // after the switch.
                  this.ticker.paint( g );
                  break;
               case 57:
                  g.drawString( "扣钱:", 240, 265, 24 );
                  switch( this.selectedSlot ) {
                     case 0:
                        this.towerSprites[0].nextFrame();
                        g.drawImage( this.towerIntroImage, 240, 256, 40 );
                        g.drawString( "人族高级魔法塔", 120, 256, 36 );
                        this.drawPrice( 200 );
                  }

                  break;
               case 58:
                  g.drawString( "扣钱:", 240, 265, 24 );
                  switch( this.selectedSlot ) {
                     case 0:
                        this.towerSprites[0].nextFrame();
                        g.drawImage( this.towerIntroImage, 240, 256, 40 );
                        g.drawString( "火塔", 120, 256, 36 );
                        this.drawPrice( 450 );
                        break;
                     case 1:
                        this.towerSprites[1].nextFrame();
                        g.drawImage( this.towerIntroImage, 240, 256, 40 );
                        g.drawString( "冰塔", 120, 256, 36 );
                        this.drawPrice( 450 );
                  }

                  break;
               case 59:
                  switch( this.selectedSlot ) {
                     case 0:
                        g.drawImage( this.towerIntroImage, 240, 256, 40 );
                        g.drawString( "技能：对冰三倍伤害", 120, 256, 36 );
                        break;
                     case 1:
                        this.towerSprites[1].nextFrame();
                        g.drawImage( this.towerIntroImage, 240, 256, 40 );
                        g.drawString( "英雄炎魔", 120, 256, 36 );
                        g.drawString( "扣钱:", 240, 265, 24 );
                        this.drawPrice( 1200 );
                  }

                  break;
               case 60:
                  switch( this.selectedSlot ) {
                     case 0:
                        g.drawImage( this.towerIntroImage, 240, 256, 40 );
                        g.drawString( "技能:天火，对单体造成大量伤害", 120, 256, 36 );
                        break;
                     case 1:
                        this.drawEquipIcon( g, towers[this.cursorCol][this.cursorRow].equip1 );
                        break;
                     case 2:
                        this.drawEquipIcon( g, towers[this.cursorCol][this.cursorRow].equip2 );
                        break;
                     case 3:
                        this.drawEquipIcon( g, towers[this.cursorCol][this.cursorRow].equip3 );
                  }

                  this.ticker.paint( g );
                  break;
               case 61:
                  switch( this.selectedSlot ) {
                     case 0:
                        g.drawImage( this.towerIntroImage, 240, 256, 40 );
                        g.drawString( "技能：对火造成双倍伤害", 120, 256, 36 );
                        break;
                     case 1:
                        this.towerSprites[1].nextFrame();
                        g.drawImage( this.towerIntroImage, 240, 256, 40 );
                        g.drawString( "英雄冰女", 120, 256, 36 );
                        g.drawString( "扣钱:", 240, 265, 24 );
                        this.drawPrice( 1200 );
                  }

                  break;
               case 62:
                  switch( this.selectedSlot ) {
                     case 0:
                        g.drawImage( this.towerIntroImage, 240, 256, 40 );
                        g.drawString( "技能：冰冻5秒，英雄3秒", 120, 256, 36 );
                        break;
                     case 1:
                        this.drawEquipIcon( g, towers[this.cursorCol][this.cursorRow].equip1 );
                        break;
                     case 2:
                        this.drawEquipIcon( g, towers[this.cursorCol][this.cursorRow].equip2 );
                        break;
                     case 3:
                        this.drawEquipIcon( g, towers[this.cursorCol][this.cursorRow].equip3 );
                  }

                  this.ticker.paint( g );
                  break;
               case 63:
                  g.drawString( "扣钱:", 240, 265, 24 );
                  switch( this.selectedSlot ) {
                     case 0:
                        this.towerSprites[0].nextFrame();
                        g.drawImage( this.towerIntroImage, 240, 256, 40 );
                        g.drawString( "暗夜战争古树", 120, 256, 36 );
                        this.drawPrice( 400 );
                  }

                  break;
               case 64:
                  g.drawString( "扣钱:", 240, 265, 24 );
                  switch( this.selectedSlot ) {
                     case 0:
                        this.towerSprites[0].nextFrame();
                        g.drawImage( this.towerIntroImage, 240, 256, 40 );
                        g.drawString( "暗夜生命之树", 120, 256, 36 );
                        this.drawPrice( 1000 );
                  }

                  break;
               case 65:
                  switch( this.selectedSlot ) {
                     case 0:
                        g.drawImage( this.towerIntroImage, 240, 256, 40 );
                        g.drawString( "技能：生命之力，加甲加血", 120, 256, 36 );
                        break;
                     case 1:
                        this.towerSprites[1].nextFrame();
                        g.drawImage( this.towerIntroImage, 240, 256, 40 );
                        g.drawString( "英雄恶魔猎手", 120, 256, 36 );
                        g.drawString( "扣钱:", 240, 265, 24 );
                        this.drawPrice( 2500 );
                  }

                  break;
               case 66:
                  switch( this.selectedSlot ) {
                     case 0:
                        g.drawImage( this.towerIntroImage, 240, 256, 40 );
                        g.drawString( "技能：魔法抗性", 120, 256, 36 );
                        break;
                     case 1:
                        this.drawEquipIcon( g, towers[this.cursorCol][this.cursorRow].equip1 );
                        break;
                     case 2:
                        this.drawEquipIcon( g, towers[this.cursorCol][this.cursorRow].equip2 );
                        break;
                     case 3:
                        this.drawEquipIcon( g, towers[this.cursorCol][this.cursorRow].equip3 );
                  }

                  break;
               case 67:
                  g.drawString( "扣钱:", 240, 265, 24 );
                  switch( this.selectedSlot ) {
                     case 0:
                        this.towerSprites[0].nextFrame();
                        g.drawImage( this.towerIntroImage, 240, 256, 40 );
                        g.drawString( "暗夜知识古树", 120, 256, 36 );
                        this.drawPrice( 300 );
                  }

                  break;
               case 68:
                  g.drawString( "扣钱:", 240, 265, 24 );
                  switch( this.selectedSlot ) {
                     case 0:
                        this.towerSprites[0].nextFrame();
                        g.drawImage( this.towerIntroImage, 240, 256, 40 );
                        g.drawString( "暗夜风之古树", 120, 256, 36 );
                        this.drawPrice( 800 );
                  }

                  break;
               case 69:
                  switch( this.selectedSlot ) {
                     case 0:
                        g.drawImage( this.towerIntroImage, 240, 256, 40 );
                        g.drawString( "技能：拉风拉风", 120, 256, 36 );
                        break;
                     case 1:
                        this.towerSprites[1].nextFrame();
                        g.drawImage( this.towerIntroImage, 240, 256, 40 );
                        g.drawString( "英雄先知", 120, 256, 36 );
                        g.drawString( "扣钱:", 240, 265, 24 );
                        this.drawPrice( 2000 );
                  }

                  break;
               case 70:
                  switch( this.selectedSlot ) {
                     case 0:
                        g.drawImage( this.towerIntroImage, 240, 256, 40 );
                        g.drawString( "技能：缠绕", 120, 256, 36 );
                        break;
                     case 1:
                        this.drawEquipIcon( g, towers[this.cursorCol][this.cursorRow].equip1 );
                        break;
                     case 2:
                        this.drawEquipIcon( g, towers[this.cursorCol][this.cursorRow].equip2 );
                        break;
                     case 3:
                        this.drawEquipIcon( g, towers[this.cursorCol][this.cursorRow].equip3 );
                  }

                  this.ticker.paint( g );
                  break;
               default:
                  break;
            }

            // Drawn after the option text so any build error shows over it, followed by the ticker
            // overlay and the skill-cooldown frame.
            drawBuildError( g, buildError );
            this.ticker.paint( g );
            this.drawSkillCooldown( g );
            g.setColor( 255, 0, 0 );
            // Red 40×40 box around the selected bar slot; slot 3 starts at x 126.
            g.drawRect( this.selectedSlot * 42, 260, 40, 40 );
            return;
         // Placement preview: the chosen tower is drawn on the cursor cell over a grid so the
         // player can pick a cell.
         case 18:
            this.cursorSprite.setVisible( false );
            g.setColor( 0, 0, 0 );
            g.fillRect( 0, 0, 240, 320 );
            this.drawBackground( g );
            g.drawImage( this.menuBarImage, 0, 320, 36 );
            g.drawImage( this.barImage, 0, 0, 0 );
            this.drawMoney();
            g.setColor( 224, 176, 24 );
            g.drawString( "菜单", 25, 320, 36 );
            g.drawString( "取消建塔", 228, 320, 40 );
            this.drawPoolLife( g );
            this.drawLevelTime( g );
            this.cursorSprite.setPosition( this.cursorCol * this.cellWidth, this.cursorRow * this.cellHeight );
            layers.paint( g, 0, this.viewY );
            this.barLayers.paint( g, 0, 260 );
            // The grid lines are drawn after the layers so they stay visible over towers.
            drawGrid( g );
            switch( this.selectedSlot ) {
               case 0:
                  // Frame 0 of the chosen tower, the top-left 55×40 of its sheet, drawn at the
                  // cursor cell's screen position (layer y plus 20).
                  g.drawRegion( this.towerImage1, 0, 0, 55, 40, 0, this.cursorCol * this.cellWidth, this.cursorRow * this.cellHeight + 20, 0 );
                  break;
               case 1:
                  g.drawRegion( this.towerImage2, 0, 0, 55, 40, 0, this.cursorCol * this.cellWidth, this.cursorRow * this.cellHeight + 20, 0 );
                  break;
               case 2:
                  g.drawRegion( this.towerImage3, 0, 0, 55, 40, 0, this.cursorCol * this.cellWidth, this.cursorRow * this.cellHeight + 20, 0 );
                  break;
               case 3:
                  g.drawRegion( this.towerImage4, 0, 0, 55, 40, 0, this.cursorCol * this.cellWidth, this.cursorRow * this.cellHeight + 20, 0 );
            }

            g.setColor( 255, 0, 0 );
            // Starts one pixel left of the cell so the box edge lines up with the 2-pixel grid
            // lines drawGrid centres on cell borders.
            g.drawRect( this.cursorCol * 40 - 1, this.cursorRow * 40 + 20, 40, 40 );
            break;
         // Enemy hero intro, shown when the later half begins: the hero's lines for the current
         // level over the scrolled playfield. It returns without drawing the tower bar.
         case 19:
            if ( this.heroIntroImage == null ) {
               try {
                  this.heroIntroImage = Image.createImage( "/herointroduce.jpg" );
               } catch ( IOException e ) {
                  e.printStackTrace();
               }
            }

            g.setColor( 0, 0, 0 );
            g.fillRect( 0, 0, 240, 320 );
            this.drawBackground( g );
            this.cursorSprite.setVisible( false );
            layers.paint( g, 0, this.viewY );
            g.drawImage( this.barImage, 0, 0, 0 );
            this.drawMoney();
            g.drawImage( this.heroIntroImage, 0, 303, 36 );
            // Copies rows 42..59 of the menu bar image as a 240×18 strip at the bottom edge,
            // behind the corner labels.
            g.drawRegion( this.menuBarImage, 0, 42, 240, 18, 0, 0, 320, 36 );
            g.setColor( 224, 176, 24 );
            g.drawString( "菜单", 25, 320, 36 );
            g.drawString( "跳过介绍", 228, 320, 40 );
            this.drawPoolLife( g );
            this.drawLevelTime( g );
            // One speaker line and two dialogue lines per level, starting at y 235.
            switch( currentLevel ) {
               case 1:
                  drawDialog( "食尸鬼：", 235, g );
                  g.setColor( 255, 255, 255 );
                  g.drawString( "作为天灾军团出场率最高的我，", 0, 250, 0 );
                  g.drawString( "当然会是第一个出场！", 0, 270, 0 );
                  break;
               case 2:
                  drawDialog( "隐形刺客：", 235, g );
                  g.setColor( 255, 255, 255 );
                  g.drawString( "对于我在天灾，大家不要惊讶，", 0, 250, 0 );
                  g.drawString( "这只不过是平常的六人黑而已。", 0, 270, 0 );
                  break;
               case 3:
                  drawDialog( "巫妖：", 235, g );
                  g.setColor( 255, 255, 255 );
                  g.drawString( "其实我的真实身份并不是巫妖，", 0, 250, 0 );
                  g.drawString( "而是一个彻彻底底的人妖！", 0, 270, 0 );
                  break;
               case 4:
                  drawDialog( "育母蜘蛛：", 235, g );
                  g.setColor( 255, 255, 255 );
                  g.drawString( "我不仅仅是蜘蛛他妈，", 0, 250, 0 );
                  g.drawString( "还他妈的是一只蜘蛛。", 0, 270, 0 );
                  break;
               case 5:
                  drawDialog( "深渊领主：", 235, g );
                  g.setColor( 255, 255, 255 );
                  g.drawString( "请不要叫我大屁股，", 0, 250, 0 );
                  g.drawString( "虽然我的屁股比较大。", 0, 270, 0 );
                  break;
               case 6:
                  drawDialog( "黑暗贤者：", 235, g );
                  g.setColor( 255, 255, 255 );
                  g.drawString( "真的，请你们相信我，", 0, 250, 0 );
                  g.drawString( "我肉死你们是不偿命的。", 0, 270, 0 );
                  break;
               case 7:
                  drawDialog( "死亡先知：", 235, g );
                  g.setColor( 255, 255, 255 );
                  g.drawString( "曾经我是一个先知，", 0, 250, 0 );
                  g.drawString( "有一天我死了，就变成了死亡先知。", 0, 270, 0 );
                  break;
               case 8:
                  drawDialog( "死亡骑士：", 235, g );
                  g.setColor( 255, 255, 255 );
                  g.drawString( "以前哥是BOSS，在DOTA竟然沦落成",
                     0, 250, 0 );
                  g.drawString( "奶爸谁说奶爸不能当后期。", 0, 270, 0 );
            }

            return;
         // Life-pool shop: a 3×4 item grid, description text for the selected item, pool life and
         // any purchase message.
         case 20:
            if ( !GameState.lifePoolLoaded ) {
               this.loadLifePoolImage();
            }

            // Loaded on demand because the shop grid is drawn from this image.
            if ( this.equipImage == null ) {
               this.equipImage = GameState.loadImage( "/zhuangbei.jpg" );
            }

            g.setColor( 0, 0, 0 );
            g.fillRect( 0, 0, 240, 320 );
            g.drawImage( this.barImage, 0, 0, 0 );
            g.drawImage( this.menuBarImage, 0, 320, 36 );
            g.drawImage( this.lifePoolImage, 0, 302, 36 );
            g.drawImage( this.equipImage, 73, 254, 36 );
            g.drawRegion( this.menuBarImage, 0, 42, 240, 18, 0, 0, 320, 36 );
            this.drawMoney();
            g.setColor( 224, 176, 24 );
            g.drawString( "菜单", 25, 320, 36 );
            g.drawString( "返回", 217, 320, 40 );
            g.setColor( 252, 255, 0 );
            // Highlight for the selected item: each cell is 42 pixels apart from (71,174). Row 1,
            // column 2 puts the box at (155,216).
            g.drawRect( 71 + this.shopCol * 42, 174 + this.shopRow * 42, 39, 39 );
            this.drawPoolLife( g );
            this.drawLevelTime( g );
            drawBuildError( g, buildError );
            // Life above 1000 is drawn in green, anything else in red, the same as drawPoolLife.
            if ( player.life > 1000 ) {
               g.setColor( 34, 115, 28 );
            } else {
               g.setColor( 255, 0, 0 );
            }

            // Anchor 40 is BOTTOM|RIGHT, so the life value ends at x 50 on the pool panel.
            g.drawString( String.valueOf( player.life ), 50, 303, 40 );
            // Rows 0 and 1 are equipment and row 2 holds pool services, each with a name, price,
            // stats and a red note wrapped by wrapText.
            switch( this.shopRow ) {
               case 0:
                  switch( this.shopCol ) {
                     case 0:
                        g.setColor( 255, 207, 0 );
                        g.drawString( "挑战头巾", 0, 22, 0 );
                        g.drawString( "金钱：800", 0, 40, 0 );
                        g.drawString( "属性", 0, 58, 0 );
                        g.setColor( 255, 255, 255 );
                        g.drawString( "增加30%的魔法抗性", 0, 76, 0 );
                        g.setColor( 255, 0, 0 );
                        // The note is wrapped to the screen width and drawn from x 0 starting at y
                        // 100, one font height per line.
                        this.drawLinesLeft( this.wrapText( "效果无法与其他挑战头巾重叠" ), 100, g );
                        break;
                     case 1:
                        g.setColor( 255, 207, 0 );
                        g.drawString( "先锋盾", 0, 22, 0 );
                        g.drawString( "金钱：1000", 0, 40, 0 );
                        g.drawString( "属性", 0, 58, 0 );
                        g.setColor( 255, 255, 255 );
                        g.drawString( "增加300点生命", 0, 76, 0 );
                        g.setColor( 255, 0, 0 );
                        this.drawLinesLeft( this.wrapText( "受到伤害时有50%的概率抵挡40点伤害" ), 100, g );
                        break;
                     case 2:
                        g.setColor( 255, 207, 0 );
                        g.drawString( "魔龙之心", 0, 22, 0 );
                        g.drawString( "金钱：2000", 0, 40, 0 );
                        g.drawString( "属性", 0, 58, 0 );
                        g.setColor( 255, 255, 255 );
                        g.drawString( "增加1000点生命", 0, 76, 0 );
                        g.setColor( 255, 0, 0 );
                        this.drawLinesLeft( this.wrapText( "能提升携带者很多很多的生命" ), 100, g );
                        break;
                     case 3:
                        g.setColor( 255, 207, 0 );
                        g.drawString( "强袭装甲", 0, 22, 0 );
                        g.drawString( "金钱：2500", 0, 40, 0 );
                        g.drawString( "属性", 0, 58, 0 );
                        g.setColor( 255, 255, 255 );
                        g.drawString( "增加20点护甲", 0, 76, 0 );
                        g.setColor( 255, 0, 0 );
                        this.drawLinesLeft( this.wrapText( "提升英雄一个等级的攻击速度" ), 100, g );
                  }
                  break;
               case 1:
                  switch( this.shopCol ) {
                     case 0:
                        g.setColor( 255, 207, 0 );
                        g.drawString( "刷新球(点击使用)", 0, 22, 0 );
                        g.drawString( "金钱：2000", 0, 40, 0 );
                        g.drawString( "属性", 0, 58, 0 );
                        g.setColor( 255, 255, 255 );
                        g.drawString( "增加200点生命", 0, 76, 0 );
                        g.drawString( "增加40点攻击力", 0, 94, 0 );
                        g.setColor( 255, 0, 0 );
                        this.drawLinesLeft( this.wrapText( "立刻刷新所有的技能" ), 114, g );
                        g.drawString( "冷却时间：160(120)秒", 0, 150, 36 );
                        break;
                     case 1:
                        g.setColor( 255, 207, 0 );
                        g.drawString( "哈拉利姆的神杖", 0, 22, 0 );
                        g.drawString( "金钱：2000", 0, 40, 0 );
                        g.drawString( "属性", 0, 58, 0 );
                        g.setColor( 255, 255, 255 );
                        g.drawString( "增加500点生命", 0, 76, 0 );
                        g.setColor( 255, 0, 0 );
                        this.drawLinesLeft( this.wrapText( "提升英雄的最终奥义的效果(先知、冰女、炎魔)" ), 100, g );
                        break;
                     case 2:
                        g.setColor( 255, 207, 0 );
                        g.drawString( "蝴蝶", 0, 22, 0 );
                        g.drawString( "金钱：2500", 0, 40, 0 );
                        g.drawString( "属性", 0, 58, 0 );
                        g.setColor( 255, 255, 255 );
                        g.drawString( "增加60点攻击力", 0, 76, 0 );
                        g.setColor( 255, 0, 0 );
                        this.drawLinesLeft( this.wrapText( "提升英雄一个等级的攻击速度" ), 100, g );
                        break;
                     case 3:
                        g.setColor( 255, 207, 0 );
                        g.drawString( "圣剑", 0, 22, 0 );
                        g.drawString( "金钱：500", 0, 40, 0 );
                        g.drawString( "属性", 0, 58, 0 );
                        g.setColor( 255, 255, 255 );
                        g.drawString( "增加200点攻击力", 0, 76, 0 );
                        g.setColor( 255, 0, 0 );
                        this.drawLinesLeft( this.wrapText( "一把圣剑引发的血案说的就是它了" ), 100, g );
                  }
                  break;
               case 2:
                  switch( this.shopCol ) {
                     case 0:
                        g.setColor( 255, 207, 0 );
                        g.drawString( "修理", 0, 22, 0 );
                        g.drawString( "金钱：1000", 0, 40, 0 );
                        g.setColor( 255, 255, 255 );
                        this.drawLinesLeft( this.wrapText( "增加生命之泉1000点生命，修理生命不会大于生命之泉的最大生命值" ), 70, g );
                        break;
                     case 1:
                        g.setColor( 255, 207, 0 );
                        g.drawString( "升级生命之泉", 0, 22, 0 );
                        g.drawString( "升级等级2", 0, 40, 0 );
                        g.drawString( "金钱：3000", 120, 40, 0 );
                        g.setColor( 255, 255, 255 );
                        this.drawLinesLeft( this.wrapText( "5000点生命小兵自爆3倍伤害" ), 58, g );
                        g.setColor( 255, 207, 0 );
                        g.drawString( "升级等级3", 0, 80, 0 );
                        g.drawString( "金钱：5000", 120, 80, 0 );
                        g.setColor( 255, 255, 255 );
                        this.drawLinesLeft( this.wrapText( "8000点生命小兵自爆2倍伤害" ), 96, g );
                        g.setColor( 255, 207, 0 );
                        g.drawString( "升级等级4", 0, 118, 0 );
                        g.drawString( "金钱：10000", 120, 118, 0 );
                        g.setColor( 255, 255, 255 );
                        this.drawLinesLeft( this.wrapText( "10000点生命小兵自爆1倍伤害" ), 136, g );
                        break;
                     case 2:
                        g.setColor( 255, 207, 0 );
                        g.drawString( "致富之路", 0, 22, 0 );
                        g.drawString( "获得2000黄金", 0, 40, 0 );
                        g.setColor( 255, 255, 255 );
                        this.drawLinesLeft( this.wrapText( "迈向致富之路(获得2000金钱),只需1元,发送短信秘籍1条(1元/条,不含通信费)。客服电话:0000-00000000" ), 60, g );
                        break;
                     case 3:
                        g.setColor( 255, 207, 0 );
                        g.drawString( "无敌", 0, 22, 0 );
                        g.drawString( "金钱：3000", 0, 40, 0 );
                        g.setColor( 255, 255, 255 );
                        this.drawLinesLeft( this.wrapText( "顶不住压力？快挂了？使用技能获得无敌5秒钟" ), 70, g );
                  }
               default:
                  break;
            }
            break;
         // Equipment placement: the item from the selected shop cell follows the cursor so it can
         // be dropped on a tower.
         case 21:
            if ( this.equipImage == null ) {
               this.equipImage = GameState.loadImage( "/zhuangbei.jpg" );
            }

            // The tower bar sprites are hidden on this screen.
            this.towerSprites[0].setVisible( false );
            this.towerSprites[1].setVisible( false );
            this.towerSprites[2].setVisible( false );
            this.towerSprites[3].setVisible( false );
            this.cursorSprite.setVisible( true );
            g.setColor( 0, 0, 0 );
            g.fillRect( 0, 0, 240, 320 );
            this.drawBackground( g );
            // Cuts the 41×40 tile at (shopCol*41, shopRow*40) of the equipment sheet and draws it
            // on the cursor cell; shop row 1, column 2 uses the tile at (82,40).
            g.drawRegion( this.equipImage, this.shopCol * 41, this.shopRow * 40, 41, 40, 0, this.cursorCol * 40, this.cursorRow * 40 + 20, 0 );
            g.drawImage( this.menuBarImage, 0, 320, 36 );
            this.cursorSprite.setPosition( this.cursorCol * this.cellWidth, this.cursorRow * this.cellHeight );
            layers.paint( g, 0, this.viewY );
            this.barLayers.paint( g, 0, 260 );
            g.drawImage( this.barImage, 0, 0, 0 );
            this.drawMoney();
            g.setColor( 224, 176, 24 );
            g.drawString( "确定购买", 5, 320, 36 );
            g.drawString( "取消购买", 228, 320, 40 );
            this.drawLevelTime( g );
            this.drawPoolLife( g );
            drawBuildError( g, buildError );
            break;
         // Tower detail screen: the regular playfield with drawTowerDetail's panel on top.
         case 23:
            g.setColor( 0, 0, 0 );
            g.fillRect( 0, 0, 240, 320 );
            this.drawBackground( g );
            g.drawImage( this.menuBarImage, 0, 320, 36 );
            this.cursorSprite.setVisible( false );
            layers.paint( g, 0, this.viewY );
            this.barLayers.paint( g, 0, 260 );
            g.drawImage( this.barImage, 0, 0, 0 );
            this.drawMoney();
            g.setColor( 224, 176, 24 );
            g.drawString( "菜单", 25, 320, 36 );
            g.drawString( "返回", 217, 320, 40 );
            this.drawPoolLife( g );
            this.drawLevelTime( g );
            // Shows static numbers for unbuilt options and live ones for built hero towers,
            // depending on detailIndex and selectedSlot.
            this.drawTowerDetail( g );
            break;
         // Win screen: the playfield is drawn, dimmed, and the result panel is placed on top.
         case 24:
            g.setColor( 0, 0, 0 );
            g.fillRect( 0, 0, 240, 320 );
            this.drawBackground( g );
            if ( this.outcomeImage == null ) {
               try {
                  this.outcomeImage = Image.createImage( "/outcome.jpg" );
               } catch ( IOException e ) {
                  e.printStackTrace();
               }
            }

            // Uses the top 40 rows of the menu bar image as a strip bottom-anchored at y 305.
            g.drawRegion( this.menuBarImage, 0, 0, 240, 40, 0, 0, 305, 36 );
            this.cursorSprite.setVisible( false );
            layers.paint( g, 0, this.viewY );
            this.barLayers.paint( g, 0, 260 );
            g.drawImage( this.barImage, 0, 0, 0 );
            this.drawMoney();
            this.drawPoolLife( g );
            this.drawLevelTime( g );
            g.setColor( 224, 176, 24 );
            g.drawString( "菜单", 25, 320, 36 );
            g.drawRegion( this.menuBarImage, 0, 42, 240, 18, 0, 0, 305, 20 );
            g.drawString( "返回", 217, 320, 40 );
            // Everything drawn so far is tinted; only the confirm label and the result panel after
            // this are drawn at full brightness.
            g.drawImage( this.dimOverlay, 0, 0, 0 );
            g.drawRegion( this.menuBarImage, 0, 42, 150, 18, 0, 0, 305, 20 );
            g.drawString( "确定", 25, 320, 36 );
            g.drawImage( this.outcomeImage, 15, 90, 0 );
            g.setColor( 233, 186, 50 );
            g.drawString( "胜利！", 100, 125, 0 );
            break;
         // Loss screen, with the same layout as the win screen and a different caption.
         case 25:
            g.setColor( 0, 0, 0 );
            g.fillRect( 0, 0, 240, 320 );
            if ( this.outcomeImage == null ) {
               try {
                  this.outcomeImage = Image.createImage( "/outcome.jpg" );
               } catch ( IOException e ) {
                  e.printStackTrace();
               }
            }

            this.drawBackground( g );
            g.drawRegion( this.menuBarImage, 0, 0, 240, 40, 0, 0, 305, 36 );
            this.cursorSprite.setVisible( false );
            layers.paint( g, 0, this.viewY );
            this.barLayers.paint( g, 0, 260 );
            g.drawImage( this.barImage, 0, 0, 0 );
            this.drawMoney();
            this.drawPoolLife( g );
            this.drawLevelTime( g );
            g.setColor( 224, 176, 24 );
            g.drawString( "菜单", 25, 320, 36 );
            g.drawRegion( this.menuBarImage, 0, 42, 240, 18, 0, 0, 305, 20 );
            g.drawString( "返回", 217, 320, 40 );
            g.drawImage( this.dimOverlay, 0, 0, 0 );
            g.drawRegion( this.menuBarImage, 0, 42, 150, 18, 0, 0, 305, 20 );
            g.drawString( "确定", 25, 320, 36 );
            g.drawImage( this.outcomeImage, 15, 90, 0 );
            g.setColor( 233, 186, 50 );
            g.drawString( "游戏失败！", 85, 125, 0 );
            break;
         // In-game menu: the screen named by menuPage, dimmed, with seven entries on the help
         // panel.
         case 26:
            if ( !GameState.helpLoaded ) {
               this.loadHelpImage();
            }

            g.setColor( 0, 0, 0 );
            g.fillRect( 0, 0, 240, 320 );
            g.drawImage( this.menuBarImage, 0, 320, 36 );
            // Picks what shows behind the menu: the placement view (18), the life-pool shop (20),
            // tower details (23), or the playfield for anything else.
            switch( menuPage ) {
               case 18:
                  this.drawBackground( g );
                  this.cursorSprite.setVisible( false );
                  layers.paint( g, 0, this.viewY );
                  this.barLayers.paint( g, 0, 260 );
                  break;
               // The shop background draws both panels, since the menu may open from the shop.
               case 20:
                  g.drawImage( this.equipImage, 73, 254, 36 );
                  g.drawImage( this.lifePoolImage, 0, 302, 36 );
                  break;
               case 23:
                  this.drawBackground( g );
                  this.cursorSprite.setVisible( false );
                  layers.paint( g, 0, this.viewY );
                  this.barLayers.paint( g, 0, 260 );
                  this.drawTowerDetail( g );
                  break;
               default:
                  this.drawBackground( g );
                  this.cursorSprite.setVisible( false );
                  layers.paint( g, 0, this.viewY );
                  this.barLayers.paint( g, 0, 260 );
            }

            g.drawImage( this.barImage, 0, 0, 0 );
            this.drawMoney();
            this.drawPoolLife( g );
            this.drawLevelTime( g );
            // The dim overlay covers the background and status bar; the panel and labels drawn
            // after it stay bright.
            g.drawImage( this.dimOverlay, 0, 0, 0 );
            g.drawImage( this.helpImage, 28, 30, 0 );
            g.drawRegion( this.menuBarImage, 0, 42, 240, 18, 0, 0, 320, 36 );
            g.setColor( 224, 176, 24 );
            g.drawString( "进入选项", 10, 320, 36 );
            g.drawString( "返回", 217, 320, 40 );
            g.setColor( 255, 255, 255 );
            g.drawString( "游戏菜单", 90, 48, 0 );
            g.setColor( 233, 186, 50 );
            // The label beside the sound entry is the off label while canvas.soundOn is true and
            // the on label otherwise.
            if ( this.canvas.soundOn ) {
               g.drawString( "关", 140, 120, 0 );
            } else {
               g.drawString( "开", 140, 120, 0 );
            }

            g.drawString( "回到游戏", 90, 80, 0 );
            g.drawString( "保存游戏", 90, 100, 0 );
            g.drawString( "声音", 90, 120, 0 );
            g.drawString( "帮助", 108, 140, 0 );
            g.drawString( "道具商店", 90, 160, 0 );
            g.drawString( "返回主菜单", 80, 180, 0 );
            g.drawString( "退出程序", 90, 200, 0 );
            g.setColor( 47, 115, 24 );
            // Redraws the selected entry in green over the gold one drawn above; the rows are 20
            // pixels apart from y 80.
            switch( this.menuCursor ) {
               case 0:
                  g.drawString( "回到游戏", 90, 80, 0 );
                  break;
               case 1:
                  g.drawString( "保存游戏", 90, 100, 0 );
                  break;
               case 2:
                  g.drawString( "声音", 90, 120, 0 );
                  if ( this.canvas.soundOn ) {
                     g.drawString( "关", 140, 120, 0 );
                  } else {
                     g.drawString( "开", 140, 120, 0 );
                  }
                  break;
               case 3:
                  g.drawString( "帮助", 108, 140, 0 );
                  break;
               case 4:
                  g.drawString( "道具商店", 90, 160, 0 );
                  break;
               case 5:
                  g.drawString( "返回主菜单", 80, 180, 0 );
                  break;
               case 6:
                  g.drawString( "退出程序", 90, 200, 0 );
            }
            break;
         // Save screen: a tip panel with the saving caption over the background that menuPage
         // names.
         case 27:
            if ( this.tipImage == null ) {
               try {
                  this.tipImage = Image.createImage( "/gamemenu_loading.jpg" );
               } catch ( IOException e ) {
                  e.printStackTrace();
               }
            }

            g.setColor( 0, 0, 0 );
            g.fillRect( 0, 0, 240, 320 );
            g.drawImage( this.menuBarImage, 0, 320, 36 );
            // Same choice of background as the menu, except that the shop background draws only
            // the pool image.
            switch( menuPage ) {
               case 18:
                  this.drawBackground( g );
                  this.cursorSprite.setVisible( false );
                  layers.paint( g, 0, this.viewY );
                  this.barLayers.paint( g, 0, 260 );
                  break;
               case 20:
                  g.drawImage( this.lifePoolImage, 0, 302, 36 );
                  break;
               case 23:
                  this.drawBackground( g );
                  this.cursorSprite.setVisible( false );
                  layers.paint( g, 0, this.viewY );
                  this.barLayers.paint( g, 0, 260 );
                  this.drawTowerDetail( g );
                  break;
               default:
                  this.drawBackground( g );
                  this.cursorSprite.setVisible( false );
                  layers.paint( g, 0, this.viewY );
                  this.barLayers.paint( g, 0, 260 );
            }

            g.drawImage( this.barImage, 0, 0, 0 );
            this.drawMoney();
            g.setColor( 255, 255, 255 );
            g.drawRegion( this.menuBarImage, 0, 42, 240, 18, 0, 0, 320, 36 );
            g.setColor( 224, 176, 24 );
            g.drawString( "确定", 25, 320, 36 );
            g.drawString( "返回", 217, 320, 40 );
            g.drawImage( this.tipImage, 54, 100, 0 );
            g.drawString( "保存游戏中！", 75, 147, 36 );
            this.drawPoolLife( g );
            this.drawLevelTime( g );
            break;
         // Help screen: the control and rule text on the help panel over the dimmed background.
         case 28:
            g.setColor( 0, 0, 0 );
            g.fillRect( 0, 0, 240, 320 );
            g.drawImage( this.menuBarImage, 0, 320, 36 );
            if ( this.helpImage == null ) {
               try {
                  this.helpImage = Image.createImage( "/menu_help.jpg" );
               } catch ( IOException e ) {
                  e.printStackTrace();
               }
            }

            switch( menuPage ) {
               case 18:
                  this.drawBackground( g );
                  this.cursorSprite.setVisible( false );
                  layers.paint( g, 0, this.viewY );
                  this.barLayers.paint( g, 0, 260 );
                  break;
               case 20:
                  g.drawImage( this.lifePoolImage, 0, 302, 36 );
                  break;
               default:
                  this.drawBackground( g );
                  this.cursorSprite.setVisible( false );
                  layers.paint( g, 0, this.viewY );
                  this.barLayers.paint( g, 0, 260 );
            }

            g.drawImage( this.barImage, 0, 0, 0 );
            this.drawMoney();
            this.drawPoolLife( g );
            this.drawLevelTime( g );
            g.drawImage( this.dimOverlay, 0, 0, 0 );
            g.drawImage( this.helpImage, 28, 30, 0 );
            g.drawRegion( this.menuBarImage, 0, 42, 240, 18, 0, 0, 320, 36 );
            g.setColor( 224, 176, 24 );
            g.drawString( "确定", 25, 320, 36 );
            g.drawString( "返回", 217, 320, 40 );
            g.setColor( 255, 255, 255 );
            g.drawString( "游戏帮助", 90, 48, 0 );
            g.drawString( "介绍:小兵到达最左", 50, 70, 0 );
            g.drawString( "边自爆,造成剩余生", 50, 90, 0 );
            g.drawString( "命几倍伤害", 50, 110, 0 );
            g.drawString( "确认:5键或确认键", 50, 130, 0 );
            g.drawString( "光标:方向或数字键", 50, 150, 0 );
            g.setColor( 255, 0, 0 );
            g.drawString( "其中46键能移动屏幕", 50, 170, 0 );
            g.setColor( 255, 255, 255 );
            g.drawString( "保存游戏：", 50, 190, 0 );
            g.drawString( "只能保存每半关状态", 50, 210, 0 );
            break;
         // Quit confirmation over the dimmed background.
         case 29:
            g.setColor( 0, 0, 0 );
            g.fillRect( 0, 0, 240, 320 );
            if ( this.tipImage == null ) {
               try {
                  this.tipImage = Image.createImage( "/gamemenu_loading.jpg" );
               } catch ( IOException e ) {
                  e.printStackTrace();
               }
            }

            g.drawImage( this.menuBarImage, 0, 320, 36 );
            switch( menuPage ) {
               case 18:
                  this.drawBackground( g );
                  this.cursorSprite.setVisible( false );
                  layers.paint( g, 0, this.viewY );
                  this.barLayers.paint( g, 0, 260 );
                  break;
               case 20:
                  g.drawImage( this.lifePoolImage, 0, 302, 36 );
                  break;
               case 23:
                  this.drawBackground( g );
                  this.cursorSprite.setVisible( false );
                  layers.paint( g, 0, this.viewY );
                  this.barLayers.paint( g, 0, 260 );
                  this.drawTowerDetail( g );
                  break;
               default:
                  this.drawBackground( g );
                  this.cursorSprite.setVisible( false );
                  layers.paint( g, 0, this.viewY );
                  this.barLayers.paint( g, 0, 260 );
            }

            g.drawImage( this.barImage, 0, 0, 0 );
            this.drawMoney();
            this.drawPoolLife( g );
            this.drawLevelTime( g );
            g.drawImage( this.dimOverlay, 0, 0, 0 );
            g.drawRegion( this.menuBarImage, 0, 42, 240, 18, 0, 0, 320, 36 );
            g.setColor( 224, 176, 24 );
            g.drawString( "退出", 25, 320, 36 );
            g.drawString( "返回", 217, 320, 40 );
            g.drawImage( this.tipImage, 54, 100, 0 );
            g.drawString( "退出程序？", 79, 147, 36 );
            break;
         // Hero-skill intro, entered through update when skillReady is found false: each level's
         // hero line plus a one-line skill description at the bottom.
         case 30:
            if ( this.heroIntroImage == null ) {
               try {
                  this.heroIntroImage = Image.createImage( "/herointroduce.jpg" );
               } catch ( IOException e ) {
                  e.printStackTrace();
               }
            }

            g.setColor( 0, 0, 0 );
            g.fillRect( 0, 0, 240, 320 );
            this.drawBackground( g );
            this.cursorSprite.setVisible( false );
            layers.paint( g, 0, this.viewY );
            g.drawImage( this.barImage, 0, 0, 0 );
            this.drawMoney();
            g.drawImage( this.heroIntroImage, 0, 303, 36 );
            g.drawRegion( this.menuBarImage, 0, 42, 240, 18, 0, 0, 320, 36 );
            g.setColor( 224, 176, 24 );
            g.drawString( "菜单", 25, 320, 36 );
            g.drawString( "跳过介绍", 228, 320, 40 );
            this.drawPoolLife( g );
            this.drawLevelTime( g );
            // Level 8 has a speaker line but no skill description.
            switch( currentLevel ) {
               case 1:
                  drawDialog( "食尸鬼：", 235, g );
                  g.setColor( 255, 255, 255 );
                  g.drawString( "小的们，给我上", 0, 250, 0 );
                  g.drawString( "吸血：攻击吸取20%的生命", 0, 300, 36 );
                  break;
               case 2:
                  drawDialog( "隐形刺客：", 235, g );
                  g.setColor( 255, 255, 255 );
                  g.drawString( "我不仅黑，还要黑你屏", 0, 250, 0 );
                  g.drawString( "放雾：遮蔽一定范围，塔不能攻击。", 0, 300, 36 );
                  break;
               case 3:
                  drawDialog( "巫妖：", 235, g );
                  g.setColor( 255, 255, 255 );
                  g.drawString( "让你们见识一下人妖王的力量", 0, 250, 0 );
                  g.drawString( "冰冻：冻住前四排的塔。", 0, 300, 36 );
                  break;
               case 4:
                  drawDialog( "育母蜘蛛：", 235, g );
                  g.setColor( 255, 255, 255 );
                  g.drawString( "作为一名蜘蛛，不放网显得不专业", 0, 250, 0 );
                  g.drawString( "放网：蜘蛛在网内隐身", 0, 300, 36 );
                  break;
               case 5:
                  drawDialog( "深渊领主：", 235, g );
                  g.setColor( 255, 255, 255 );
                  g.drawString( "屁股一扭，地动山摇。", 0, 250, 0 );
                  g.drawString( "炎爆：对某范围内的塔造成伤害", 0, 300, 36 );
                  break;
               case 6:
                  drawDialog( "黑暗贤者：", 235, g );
                  g.setColor( 255, 255, 255 );
                  g.drawString( "大家别靠近我，我是非常危险的。", 0, 250, 0 );
                  g.drawString( "等离子盾：对英雄范围内伤害。", 0, 300, 36 );
                  break;
               case 7:
                  drawDialog( "死亡先知：", 235, g );
                  g.setColor( 255, 255, 255 );
                  g.drawString( "你们猜猜我推一个波能推多远？",
                     0, 250, 0 );
                  g.drawString( "食腐群：对三行的塔造成伤害", 0, 300, 36 );
                  break;
               case 8:
                  drawDialog( "死亡骑士：", 235, g );
                  g.setColor( 255, 255, 255 );
                  g.drawString( "我那么强，还需要用技能吗？", 0, 250, 0 );
            }

            return;
         // Unlock screen, drawn over the undimmed layers with the dim overlay and a text panel on
         // top.
         case 31:
            if ( this.skillPicture == null ) {
               try {
                  this.skillPicture = Image.createImage( "/introduce_skill.jpg" );
               } catch ( IOException e ) {
                  e.printStackTrace();
               }
            }

            this.cursorSprite.setVisible( false );
            layers.paint( g, 0, this.viewY );
            this.barLayers.paint( g, 0, 260 );
            g.drawImage( this.barImage, 0, 0, 0 );
            this.drawMoney();
            this.drawPoolLife( g );
            this.drawLevelTime( g );
            g.drawImage( this.dimOverlay, 0, 0, 0 );
            g.drawRegion( this.menuBarImage, 0, 42, 240, 18, 0, 0, 320, 36 );
            g.setColor( 224, 176, 24 );
            g.drawString( "确定", 25, 320, 36 );
            g.drawString( "返回", 217, 320, 40 );
            // A negative smsCount shows the purchase prompt; 0 or above shows the success text.
            if ( GameState.smsCount < 0 ) {
               g.drawImage( this.skillPicture, 12, 46, 0 );
               g.setColor( 233, 186, 50 );
               g.drawString( "开启所有关卡", 20, 55, 0 );
               g.drawString( "开启所有关卡。只需2元，", 20, 75, 0 );
               g.drawString( "发送短信秘籍2条", 20, 95, 0 );
               g.drawString( "(1元/条，不含通信费)", 20, 115, 0 );
               g.drawString( "即可终身永久开启使用，", 20, 135, 0 );
               // The displayed message number is smsCount + 3, so -2 shows 1 and -1 shows 2.
               int smsIndex = GameState.smsCount + 3;
               g.drawString( "当前发送第" + String.valueOf( smsIndex ) + "条短信", 20, 155, 0 );
               g.drawString( "客服电话:0000-00000000", 20, 175, 0 );
               // The extra line shows only while SmsSender reports a send in progress.
               if ( SmsSender.sending ) {
                  g.drawString( "正在发送短信中", 20, 195, 0 );
               }
            } else {
               g.drawImage( this.skillPicture, 12, 46, 0 );
               g.setColor( 233, 186, 50 );
               g.drawString( "成功验证", 20, 55, 0 );
               g.drawString( "请尽情享受游戏中的乐趣", 20, 85, 0 );
               g.drawString( "如有疑问，请拨打客服电话", 20, 105, 0 );
               g.drawString( "客服电话:0000-00000000", 20, 125, 0 );
            }
            break;
         // Unlock failure result, with the same panel layout as the win and loss screens.
         case 32:
            if ( this.outcomeImage == null ) {
               try {
                  this.outcomeImage = Image.createImage( "/outcome.jpg" );
               } catch ( IOException e ) {
                  e.printStackTrace();
               }
            }

            this.cursorSprite.setVisible( false );
            layers.paint( g, 0, this.viewY );
            this.barLayers.paint( g, 0, 260 );
            g.drawImage( this.barImage, 0, 0, 0 );
            this.drawMoney();
            this.drawPoolLife( g );
            this.drawLevelTime( g );
            g.setColor( 224, 176, 24 );
            g.drawString( "菜单", 25, 320, 36 );
            g.drawRegion( this.menuBarImage, 0, 42, 240, 18, 0, 0, 305, 20 );
            g.drawString( "返回", 217, 320, 40 );
            g.drawImage( this.dimOverlay, 0, 0, 0 );
            g.drawRegion( this.menuBarImage, 0, 42, 150, 18, 0, 0, 305, 20 );
            g.drawString( "确定", 25, 320, 36 );
            g.drawImage( this.outcomeImage, 15, 90, 0 );
            g.setColor( 233, 186, 50 );
            g.drawString( "开启关卡失败！", 60, 125, 0 );
      }

   }

   /**
    * Moves the cursor off an occupied cell to a nearby free one. Each round tests eight cells at
    * distance radius, straight and diagonal, clamped to the grid, and takes the first free one;
    * after nine rounds it gives up and leaves the cursor where it is. An already free cell is left
    * unchanged.
    */
   public final void moveCursorToFreeCell () {
      int radius = 1;
      int attempts = 0;
      // Loops only while the cell under the cursor is built (kind non-zero).
      while ( towerKinds[this.cursorCol][this.cursorRow] != 0 ) {
         System.out.println( "次数是" + attempts );
         int right = this.cursorCol + radius;
         int left = this.cursorCol - radius;
         int up = this.cursorRow - radius;
         int down = this.cursorRow + radius;
         // Clamping to 0..5 keeps the indexes legal; near an edge, some probes fall back onto the
         // cursor's own row or column and test the same cells again.
         if ( right > 5 ) {
            right = 5;
         }

         if ( left < 0 ) {
            left = 0;
         }

         if ( up < 0 ) {
            up = 0;
         }

         if ( down > 5 ) {
            down = 5;
         }

         // Fixed order: down, up, right, left, then down-right, down-left, up-right, up-left. From
         // (2,3) with radius 1, that is (2,4), (2,2), (3,3), (1,3), (3,4), (1,4), (3,2), (1,2).
         if ( towerKinds[this.cursorCol][down] == 0 ) {
            this.cursorRow = down;
            break;
         }

         if ( towerKinds[this.cursorCol][up] == 0 ) {
            this.cursorRow = up;
            break;
         }

         if ( towerKinds[right][this.cursorRow] == 0 ) {
            this.cursorCol = right;
            break;
         }

         if ( towerKinds[left][this.cursorRow] == 0 ) {
            this.cursorCol = left;
            break;
         }

         if ( towerKinds[right][down] == 0 ) {
            this.cursorCol = right;
            this.cursorRow = down;
            break;
         }

         if ( towerKinds[left][down] == 0 ) {
            this.cursorCol = left;
            this.cursorRow = down;
            break;
         }

         if ( towerKinds[right][up] == 0 ) {
            this.cursorCol = right;
            this.cursorRow = up;
            break;
         }

         if ( towerKinds[left][up] == 0 ) {
            this.cursorCol = left;
            this.cursorRow = up;
            break;
         }

         // The next round looks one cell farther out; attempts reaches 9 on the ninth failed
         // round, and the loop stops there.
         ++radius;
         if ( ++attempts > 8 ) {
            System.out.println( "次数太多" );
            break;
         }
      }

   }

   /**
    * Spreads the active half's soldiers over the six lanes at random while keeping lane counts
    * level: no lane gets a second soldier until every lane has one, and so on. Lanes 0, 1, 4 and 5
    * start at x 440 and lanes 2 and 3 at x 360; y is lane*cellHeight.
    */
   private void placeSoldiers ( boolean laterHalf ) {
      // Soldiers placed per lane during this call, checked against maxPerLane.
      int[] laneCounts = new int[6];
      int maxPerLane = 1;
      int allFull = 0;

      for( int i = 0; i < 6; ++i ) {
         laneCounts[0] = 0;
      }

      int start;
      int end;
      // Same split as computeSoldierRange: the later half runs preNumbers..soldierEnds and the
      // first half runs 0..preNumbers.
      if ( laterHalf ) {
         start = preNumbers[currentLevel];
         end = soldierEnds[currentLevel];
      } else {
         start = 0;
         end = preNumbers[currentLevel];
      }

      for( int i = start; i < end; ++i ) {
         if ( soldiers[i] != null ) {
            int placed = 0;
            while ( placed == 0 ) {
               // nextInt()%6 lies in -5..5, so the absolute value is a lane 0..5.
               int lane = Math.abs( this.random.nextInt() % 6 );
               if ( laneCounts[lane] < maxPerLane ) {
                  // The middle lanes 2 and 3 start 80 pixels closer to the grid than the outer
                  // lanes.
                  switch( lane ) {
                     case 0:
                     case 1:
                     case 4:
                     case 5:
                        soldiers[i].setPosition( 440, lane * this.cellHeight );
                        break;
                     case 2:
                     case 3:
                        soldiers[i].setPosition( 360, lane * this.cellHeight );
                  }

                  // Counts the soldier in its lane and ends the retry loop for this slot.
                  ++laneCounts[lane];
                  placed = 1;
                  continue;
               }

               // once every lane is full, allow one more soldier per lane
               for( int k = 0; k < 6; ++k ) {
                  // Stays 0 if any lane is still below the cap, so the next random draw can hit
                  // it; becomes 1 only when all six lanes are full.
                  if ( laneCounts[k] < maxPerLane ) {
                     allFull = 0;
                     break;
                  }

                  allFull = 1;
               }

               // Raises the cap once every lane is full. With 8 later-half soldiers, the first six
               // take one lane each, then the cap becomes 2 and the last two share lanes that
               // already hold one.
               if ( allFull == 1 ) {
                  ++maxPerLane;
                  allFull = 0;
               }
            }
         }
      }

   }

   /**
    * Switches the hero to its attack frames; a missing hero is only logged.
    */
   public final void setHeroAttackFrames () {
      if ( this.hero != null ) {
         this.hero.setFrameSequence( heroAttackFrames );
      } else {
         System.out.println( "*******hero is null " );
      }

   }

   /**
    * Switches the hero to its two-frame run cycle; update uses it when a later half or the skill
    * intro begins.
    */
   public final void setHeroRunFrames () {
      if ( this.hero != null ) {
         this.hero.setFrameSequence( heroRunFrames );
      } else {
         System.out.println( "*******hero is null " );
      }

   }

   /**
    * Adds amount to the gold balance, so a negative amount is a charge; 853 plus -100 leaves 753.
    * The method locks this GameWorld instance.
    */
   public final synchronized void chargeMoney ( int amount ) {
      money += amount;
      System.out.println( "中国移动xxoo你,扣费成功,剩余" + money );
   }

   /**
    * cost is passed as a negative number, which is why the log prints -cost as the price. With 853
    * gold, a cost of -100 leaves 753 and passes, and a cost of -1000 leaves -147 and fails.
    * Nothing is deducted here.
    */
   public final synchronized boolean canAfford ( int cost ) {
      int remaining = money + cost;
      System.out.println( "当前玩家所有的金钱为：" + money );
      System.out.println( "当前要建的这个塔钱是：" + -cost );
      return remaining >= 0;
   }

   /**
    * Draws a price right-aligned so its last digit ends at the screen edge (x 240, anchor
    * BOTTOM|RIGHT, base y 300), skipping leading zeros. For 150: the hundreds test gives 1 at x
    * 224, the tens test gives 15 % 10 = 5 at x 232, and the units digit 0 goes at x 240.
    */
   private void drawPrice ( int price ) {
      if ( price / 10000 > 0 ) {
         // Five-digit prices put the ten-thousands digit at x 208; every lower test is then true,
         // so no digit is skipped.
         this.canvas.graphics.drawRegion( this.digitsImage, 8 * (price / 10000), 0, 8, 8, 0, 208, 300, 40 );
         if ( price / 1000 > 0 ) {
            this.canvas.graphics.drawRegion( this.digitsImage, 8 * (price / 1000 % 10), 0, 8, 8, 0, 216, 300, 40 );
         }

         if ( price / 100 > 0 ) {
            this.canvas.graphics.drawRegion( this.digitsImage, 8 * (price / 100 % 10), 0, 8, 8, 0, 224, 300, 40 );
         }

         if ( price / 10 > 0 ) {
            this.canvas.graphics.drawRegion( this.digitsImage, 8 * (price / 10 % 10), 0, 8, 8, 0, 232, 300, 40 );
         }

         this.canvas.graphics.drawRegion( this.digitsImage, 8 * (price % 10), 0, 8, 8, 0, 240, 300, 40 );
      } else {
         // Prices below 10000 start at most at x 216. price/1000 is already a single digit here,
         // so no modulo is needed.
         if ( price / 1000 > 0 ) {
            this.canvas.graphics.drawRegion( this.digitsImage, 8 * (price / 1000), 0, 8, 8, 0, 216, 300, 40 );
         }

         if ( price / 100 > 0 ) {
            this.canvas.graphics.drawRegion( this.digitsImage, 8 * (price / 100 % 10), 0, 8, 8, 0, 224, 300, 40 );
         }

         if ( price / 10 > 0 ) {
            this.canvas.graphics.drawRegion( this.digitsImage, 8 * (price / 10 % 10), 0, 8, 8, 0, 232, 300, 40 );
         }

         this.canvas.graphics.drawRegion( this.digitsImage, 8 * (price % 10), 0, 8, 8, 0, 240, 300, 40 );
      }

   }

   /**
    * Draws the gold balance in the status bar at y 6 with fixed digit columns, so the units digit
    * stays at x 44 for amounts below 10000 and moves to x 52 from 10000 up. 853 puts 8 at x 28, 5
    * at x 36 and 3 at x 44; 12345 fills x 20 through 52.
    */
   private void drawMoney () {
      if ( money / 10000 > 0 ) {
         // Anchor 0 means the top-left of each 8×8 glyph sits at the given point.
         this.canvas.graphics.drawRegion( this.digitsImage, 8 * (money / 10000), 0, 8, 8, 0, 20, 6, 0 );
         if ( money / 1000 > 0 ) {
            this.canvas.graphics.drawRegion( this.digitsImage, 8 * (money / 1000 % 10), 0, 8, 8, 0, 28, 6, 0 );
         }

         if ( money / 100 > 0 ) {
            this.canvas.graphics.drawRegion( this.digitsImage, 8 * (money / 100 % 10), 0, 8, 8, 0, 36, 6, 0 );
         }

         if ( money / 10 > 0 ) {
            this.canvas.graphics.drawRegion( this.digitsImage, 8 * (money / 10 % 10), 0, 8, 8, 0, 44, 6, 0 );
         }

         this.canvas.graphics.drawRegion( this.digitsImage, 8 * (money % 10), 0, 8, 8, 0, 52, 6, 0 );
      } else {
         // Below 10000 the thousands digit takes x 20, so four-digit amounts line up with the
         // units column of smaller ones.
         if ( money / 1000 > 0 ) {
            this.canvas.graphics.drawRegion( this.digitsImage, 8 * (money / 1000), 0, 8, 8, 0, 20, 6, 0 );
         }

         if ( money / 100 > 0 ) {
            this.canvas.graphics.drawRegion( this.digitsImage, 8 * (money / 100 % 10), 0, 8, 8, 0, 28, 6, 0 );
         }

         if ( money / 10 > 0 ) {
            this.canvas.graphics.drawRegion( this.digitsImage, 8 * (money / 10 % 10), 0, 8, 8, 0, 36, 6, 0 );
         }

         // The units digit is always drawn, so a balance of 0 shows a single 0.
         this.canvas.graphics.drawRegion( this.digitsImage, 8 * (money % 10), 0, 8, 8, 0, 44, 6, 0 );
      }

   }

   /**
    * Reports whether the hero, or any soldier in slots 0..soldierEnds[currentLevel]-1, not in
    * state 3 stands in the cursor's cell: its y must equal cursorRow*40 exactly and its x must be
    * less than one cell width from cursorCol*40. At cursor (2,1), a soldier at (90,40) counts,
    * since |90-80| = 10, but one at (120,40) does not, since 40 is not below 40.
    */
   public final boolean hasTargetInRange () {
      // The hero is checked first; on level 8 soldierEnds is 0, so only the hero can match.
      if ( this.hero != null && this.hero.state != 3 && this.hero.getY() == this.cursorRow * this.cellHeight && Math.abs( this.hero.getX() - this.cursorCol * this.cellWidth ) < this.cellWidth ) {
         return true;
      } else {
         // Covers both halves' slots; empty slots are null and skipped.
         for( int i = 0; i < soldierEnds[currentLevel]; ++i ) {
            if ( soldiers[i] != null && soldiers[i].state != 3 && soldiers[i].getY() == this.cursorRow * this.cellHeight && Math.abs( soldiers[i].getX() - this.cursorCol * this.cellWidth ) < this.cellWidth ) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Publishes the active half's slot range to the static soldierStart and soldierEnd. Later
    * halves start at preNumbers[currentLevel], which is non-zero for levels 1..7, and that is what
    * addReward and clearLevel test.
    */
   private void computeSoldierRange ( boolean laterHalf ) {
      if ( laterHalf ) {
         soldierStart = preNumbers[currentLevel];
         soldierEnd = soldierEnds[currentLevel];
      } else {
         soldierStart = 0;
         soldierEnd = preNumbers[currentLevel];
      }

   }

   /**
    * Credits a finished soldier: reward is always added to money, and only when counted is true
    * does the active half's counter go up. The half is taken from soldierStart, so level 8, whose
    * range starts at 0, always counts into preNumbers[0].
    */
   public static void addReward ( int reward, boolean counted ) {
      if ( soldierStart == 0 ) {
         if ( counted ) {
            ++preNumbers[0];
         }

         money += reward;
      } else {
         if ( counted ) {
            ++afterNumbers[0];
         }

         money += reward;
      }

   }

   /**
    * Counts a soldier in the active half's counter without touching money, chosen by soldierStart
    * the same way as in addReward.
    */
   public static void addKill ( boolean counted ) {
      if ( soldierStart == 0 ) {
         ++preNumbers[0];
      } else {
         ++afterNumbers[0];
      }

   }

   /**
    * Wipes the active half before a switch: all effects are hidden and dropped, the half's
    * soldiers are taken out of layers and their slots nulled, the hero is hidden in a later half,
    * and every built tower goes back to phase 1 with idle frames. It reads soldierStart, so it has
    * to run before computeSoldierRange changes it.
    */
   private void clearLevel () {
      int i;
      // Effects are hidden before being dropped, in case another reference still paints them.
      for ( i = 0; i < effects.size(); ++i ) {
         ((GameObject)effects.elementAt( i )).setVisible( false );
      }

      effects.removeAllElements();
      int j;
      // First half: slots 0..preNumbers[currentLevel]-1 are removed.
      if ( soldierStart == 0 ) {
         for ( i = 0; i < preNumbers[currentLevel]; ++i ) {
            if ( soldiers[i] != null ) {
               layers.remove( soldiers[i] );
               soldiers[i] = null;
            }
         }
      } else {
         System.out.println( "执行了这里吗" );

         // Later half: slots soldierStart to soldierStart + afterNumbers[level] - 1, which for
         // levels 1..7 is exactly up to soldierEnds[level]; level 2 clears slots 5..14.
         for( i = soldierStart; i < soldierStart + afterNumbers[currentLevel]; ++i ) {
            if ( soldiers[i] != null ) {
               layers.remove( soldiers[i] );
               soldiers[i] = null;
            }
         }

         if ( this.hero != null ) {
            this.hero.setVisible( false );
         }
      }

      // Every built tower is reset; towers[i][j] must be non-null wherever towerKinds is non-zero.
      for( i = 0; i < 6; ++i ) {
         for ( j = 0; j < 6; ++j ) {
            if ( towerKinds[i][j] != 0 ) {
               towers[i][j].phase = 1;
               towers[i][j].setFrameSequence( towerIdleFrames );
            }
         }
      }

   }

   /**
    * Loads everything a session needs while drawing a loading bar in five segments from 10 to 240
    * pixels, then enters the build view (state 16). The tower and cursor sprites are created
    * before initLevel, which appends them to the layer managers. It finishes by creating the
    * shared Ticker timer if there is none, creating the SaveLoader and writing a first save.
    */
   public final void startNewGame () {
      System.gc();
      if ( this.loadingImage == null ) {
         try {
            this.loadingImage = Image.createImage( "/dotatiaotiao.jpg" );
         } catch ( IOException e ) {
            e.printStackTrace();
         }
      }

      // State 22 is set while loading; paint has no case for it, so only the drawing done directly
      // in this method appears.
      GameState.screenState = 22;
      this.canvas.graphics.setColor( 0, 0, 0 );
      this.canvas.graphics.fillRect( 0, 0, 240, 320 );
      this.canvas.graphics.setColor( 255, 0, 0 );
      this.canvas.graphics.drawString( "近卫天灾大作战", 60, 250, 0 );
      // Each drawLoadingBar call flushes, so the strip grows between loading steps.
      this.drawLoadingBar( 10, 50, 1 );
      System.out.println( GameState.screenState );
      System.out.println( "inting***images" );
      // The four base tower sheets are decoded on every new game, since resetGame drops them.
      this.towerImage1 = this.loadSpriteSheet( "tower", 16139, 1443 );
      this.towerImage2 = this.loadSpriteSheet( "tower", 14627, 1508 );
      this.towerImage3 = this.loadSpriteSheet( "tower", 36759, 2403 );
      this.towerImage4 = this.loadSpriteSheet( "tower", 20418, 2395 );
      if ( this.menuBarImage == null ) {
         this.menuBarImage = GameState.loadImage( "/towerandmenu.jpg" );
      }

      if ( this.barImage == null ) {
         try {
            this.barImage = Image.createImage( "/bar.jpg" );
         } catch ( IOException e ) {
            e.printStackTrace();
         }
      }

      if ( this.digitsImage == null ) {
         try {
            this.digitsImage = Image.createImage( "/number.png" );
         } catch ( IOException e ) {
            e.printStackTrace();
         }
      }

      if ( this.grassImage == null ) {
         try {
            this.grassImage = Image.createImage( "/caodi.jpg" );
         } catch ( IOException e ) {
            e.printStackTrace();
         }
      }

      if ( this.dirtImage == null ) {
         try {
            this.dirtImage = Image.createImage( "/fudi.jpg" );
         } catch ( IOException e ) {
            e.printStackTrace();
         }
      }

      System.out.println( GameState.screenState );
      this.drawLoadingBar( 50, 100, 3 );
      System.out.println( "inting****sprite" );
      // These four sprites must exist before initLevel appends them to barLayers.
      this.towerSprites[0] = new Tower( this.towerImage1, 55, 40 );
      this.towerSprites[0].setVisible( true );
      this.towerSprites[1] = new Tower( this.towerImage2, 55, 40 );
      this.towerSprites[1].setVisible( true );
      // Icons 1 and 2 start on the attack and idle sequences; icons 0 and 3 keep their default
      // frames.
      this.towerSprites[1].setFrameSequence( towerAttackFrames );
      this.towerSprites[2] = new Tower( this.towerImage3, 55, 40 );
      this.towerSprites[2].setVisible( true );
      this.towerSprites[2].setFrameSequence( towerIdleFrames );
      this.towerSprites[3] = new Tower( this.towerImage4, 55, 40 );
      this.towerSprites[3].setVisible( true );
      // The cursor sprite is created only once per session; resetGame sets it to null, so the next
      // new game builds it again.
      if ( this.cursorSprite == null ) {
         try {
            this.cursorSprite = new Sprite( Image.createImage( "/kuangkuang.png" ) );
         } catch ( IOException e ) {
            e.printStackTrace();
         }
      }

      this.cursorSprite.setVisible( false );
      System.out.println( "ending**inting***sprite" );
      System.out.println( GameState.screenState );
      this.drawLoadingBar( 100, 150, 2 );
      // Must come after the sprites exist and before the first update, which reads levelNeedsStart
      // and the tables that initLevel sets.
      this.initLevel();
      System.out.println( GameState.screenState );
      this.drawLoadingBar( 150, 180, 1 );
      this.drawLoadingBar( 180, 240, 2 );
      this.loadingImage = null;
      // Switches to the build view; the next paint draws state 16.
      GameState.screenState = 16;
      System.out.println( GameState.screenState );
      GameState.running = true;
      GameCanvas.quitRequested = false;
      // The timer is created only if none exists; update's game-over path cancels it.
      if ( Ticker.timer == null ) {
         Ticker.timer = new Timer();
      }

      // The save loader is bound to this world, and an initial save is written straight away.
      this.saveLoader = SaveLoader.create( this );
      this.saveLoader.save();
   }

   /**
    * Starts a full new session, then overwrites its state with the saved one and rebuilds what the
    * save does not hold directly: the player's other values, the soldiers for the saved half, and
    * the equipment and skill timers of built hero towers.
    */
   public final void loadGame () {
      this.startNewGame();
      // Replaces the counters, flags, level and grid that startNewGame just initialised.
      this.saveLoader.load();
      System.out.println( "loadGame this is the endpre    " + this.inLaterHalf );
      System.out.println( "loadGame this.gameData.preNumber0    " + preNumbers[0] );
      System.out.println( "loadGame this.gameData.afterNumber0    " + afterNumbers[0] );
      System.out.println( "loadGame this.gameData.heroDeath    " + heroDead );
      System.out.println( "loadGame this.gameData.endGuan    " + this.levelNeedsStart );
      System.out.println( "loadGame this.gameData.id    " + currentLevel );
      System.out.println( "loadGame this.gameData.lanchskill    " + skillReady );
      // player.reset() would refill the life, so the life is kept aside and put back afterward.
      int savedLife = player.life;
      player.reset();
      player.life = savedLife;
      // A save taken in a later half rebuilds soldiers with createSoldiers(currentLevel + 1); a
      // first-half save only sets lateHalfReady, which level 8's later half needs.
      if ( this.inLaterHalf ) {
         this.createSoldiers( currentLevel + 1 );
      } else {
         lateHalfReady = true;
      }

      for( int col = 0; col < 6; ++col ) {
         for ( int row = 0; row < 6; ++row ) {
            // The hero tower kinds 56, 60, 62, 66 and 70 each get one equipment timer per slot,
            // 1..3, started from the saved item ids.
            if ( towerKinds[col][row] == 66 || towerKinds[col][row] == 56 || towerKinds[col][row] == 62 || towerKinds[col][row] == 60 || towerKinds[col][row] == 70 ) {
               System.out.println( "!!!!!!\u6709\u6267\u884c\u8fd9\u91cc\u5417\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01!!!" );
               this.ticker.startEquipTimer( col, row, towers[col][row].equip1, 1 );
               this.ticker.startEquipTimer( col, row, towers[col][row].equip2, 2 );
               this.ticker.startEquipTimer( col, row, towers[col][row].equip3, 3 );
            }

            // Skill towers get their cooldown timer. An item with id 5 in any slot shortens it:
            // for kind 62 from 1000 to 750, the same 4:3 ratio as the 80(60) seconds in its skill
            // text.
            if ( towerKinds[col][row] == 62 ) {
               int cooldown;
               // The longer value applies only when none of the three slots holds item 5.
               if ( towers[col][row].equip1 != 5 && towers[col][row].equip2 != 5 && towers[col][row].equip3 != 5 ) {
                  cooldown = 1000;
               } else {
                  cooldown = 750;
                  System.out.println( "我有他妈的蓝杖" );
               }

               this.ticker.startSkillTimer( col, row, cooldown );
            }

            // Kind 70 drops from 1250 to 875 with item 5, the 10:7 ratio of the 100(70) seconds in
            // its skill text.
            if ( towerKinds[col][row] == 70 ) {
               int cooldown;
               if ( towers[col][row].equip1 != 5 && towers[col][row].equip2 != 5 && towers[col][row].equip3 != 5 ) {
                  cooldown = 1250;
               } else {
                  cooldown = 875;
                  System.out.println( "我有他妈的蓝杖" );
               }

               this.ticker.startSkillTimer( col, row, cooldown );
            }

            // Kind 69's cooldown is fixed at 750 and ignores equipment.
            if ( towerKinds[col][row] == 69 ) {
               this.ticker.startSkillTimer( col, row, 750 );
            }

            // Kind 60 drops from 1500 to 1125 with item 5, the 4:3 ratio of the 120(90) seconds in
            // its skill text.
            if ( towerKinds[col][row] == 60 ) {
               int cooldown;
               if ( towers[col][row].equip1 != 5 && towers[col][row].equip2 != 5 && towers[col][row].equip3 != 5 ) {
                  cooldown = 1500;
               } else {
                  cooldown = 1125;
                  System.out.println( "我有他妈的蓝杖" );
               }

               this.ticker.startSkillTimer( col, row, cooldown );
            }
         }
      }

   }

   /**
    * Pool life in the status bar, right-aligned at x 150 (anchor 24 is TOP|RIGHT); it turns from
    * green to red at 1000 or below.
    */
   private void drawPoolLife ( Graphics g ) {
      if ( player.life > 1000 ) {
         g.setColor( 34, 115, 28 );
      } else {
         g.setColor( 255, 0, 0 );
      }

      g.drawString( String.valueOf( player.life ), 150, 0, 24 );
   }

   /**
    * Health of the tower under the cursor, label at the top right of the bar and value at its
    * bottom right: green from 100 up, red for 1..99, and nothing at 0 or below.
    */
   private void drawTowerHp ( Graphics g ) {
      // The column test comes first so towerKinds is never indexed with a column above 5.
      if ( this.cursorCol < 6 && towerKinds[this.cursorCol][this.cursorRow] != 0 ) {
         if ( towers[this.cursorCol][this.cursorRow].hp >= 100 ) {
            g.setColor( 34, 115, 28 );
            g.drawString( "塔生命值:", 240, 265, 24 );
            g.drawString( String.valueOf( towers[this.cursorCol][this.cursorRow].hp ), 240, 305, 40 );
         } else if ( towers[this.cursorCol][this.cursorRow].hp > 0 ) {
            g.setColor( 255, 0, 0 );
            g.drawString( "塔生命值:", 240, 265, 24 );
            g.drawString( String.valueOf( towers[this.cursorCol][this.cursorRow].hp ), 240, 305, 40 );
         }
      }

   }

   /**
    * Enemy hero health in the same spot as drawTowerHp, shown only in a later half while the hero
    * is alive and the cursor is past column 5 or on an empty cell.
    */
   private void drawEnemyHeroHp ( Graphics g ) {
      // Evaluation order keeps towerKinds from being read with a column above 5: that case is
      // settled by the first clause, or cut short by inLaterHalf being false.
      if ( (this.cursorCol > 5 && this.inLaterHalf || this.inLaterHalf && towerKinds[this.cursorCol][this.cursorRow] == 0) && this.hero != null && !heroDead ) {
         if ( this.hero.hp >= 100 ) {
            g.setColor( 34, 115, 28 );
            g.drawString( "敌方英雄:", 240, 265, 24 );
            g.drawString( String.valueOf( this.hero.hp ), 240, 305, 40 );
         } else if ( this.hero.hp > 0 ) {
            g.setColor( 255, 0, 0 );
            g.drawString( "敌方英雄:", 240, 265, 24 );
            g.drawString( String.valueOf( this.hero.hp ), 240, 305, 40 );
         }
      }

   }

   /**
    * Time as 0:SS at the top right: 7 shows 0:07 and 45 shows 0:45.
    */
   private void drawLevelTime ( Graphics g ) {
      g.setColor( 255, 255, 255 );
      if ( this.levelTimes[currentLevel] >= 10 ) {
         g.drawString( "0:" + this.levelTimes[currentLevel], 230, 0, 24 );
      } else {
         g.drawString( "0:0" + this.levelTimes[currentLevel], 230, 0, 24 );
      }

   }

   /**
    * Maps a buildError code to its message in green; 0 draws nothing. Codes 1, 2 and 4 to 7 sit
    * just above the bar at y 260, and the pool-related codes 3 and 8 to 11 sit higher, at y 200,
    * clear of the shop grid.
    */
   private static void drawBuildError ( Graphics g, int error ) {
      g.setColor( 12, 242, 23 );
      switch( error ) {
         case 0:
            return;
         case 1:
            g.drawString( "没有足够的金钱建这个塔", 0, 260, 36 );
            return;
         case 2:
            g.drawString( "没有足够的金钱升级这个塔", 0, 260, 36 );
            return;
         // Code 3 is the only one drawn with anchor 0, so its text hangs below y 200 rather than
         // ending there.
         case 3:
            g.drawString( "没有足够的金钱", 0, 200, 0 );
            return;
         case 4:
            g.drawString( "请选择一个英雄塔啊！！！！", 0, 260, 36 );
            return;
         case 5:
            g.drawString( "这个英雄装备槽已满", 0, 260, 36 );
            return;
         case 6:
            g.drawString( "英雄的技能正在冷却中", 0, 260, 36 );
            return;
         case 7:
            g.drawString( "挑战头巾不能重叠", 0, 260, 36 );
            return;
         case 8:
            g.drawString( "生命之泉已达到最高级", 0, 200, 36 );
            return;
         case 9:
            g.drawString( "生命之泉血量已满", 0, 200, 36 );
            return;
         case 10:
            g.drawString( "成功使用致富之路,获得2000黄金", 0, 200, 36 );
            return;
         case 11:
            g.drawString( "使用致富之路失败,请查看原因", 0, 200, 36 );
         default:
      }
   }

   /**
    * Names the item in one hero-tower equipment slot; -1 means empty and draws nothing. Ids 0..7
    * carry the same names, in the same order, as the first two rows of the shop screen.
    */
   private void drawEquipIcon ( Graphics g, int equip ) {
      switch( equip ) {
         case -1:
            return;
         case 0:
            g.drawImage( this.towerIntroImage, 240, 260, 40 );
            g.drawString( "装备：挑战头巾", 120, 260, 36 );
            return;
         case 1:
            g.drawImage( this.towerIntroImage, 240, 260, 40 );
            g.drawString( "装备：先锋盾", 120, 260, 36 );
            return;
         case 2:
            g.drawImage( this.towerIntroImage, 240, 260, 40 );
            g.drawString( "装备：魔龙之心", 120, 260, 36 );
            return;
         case 3:
            g.drawImage( this.towerIntroImage, 240, 260, 40 );
            g.drawString( "装备：强袭", 120, 260, 36 );
            return;
         case 4:
            g.drawImage( this.towerIntroImage, 240, 260, 40 );
            g.drawString( "装备：刷新", 120, 260, 36 );
            return;
         case 5:
            g.drawImage( this.towerIntroImage, 240, 260, 40 );
            g.drawString( "装备：蓝杖", 120, 260, 36 );
            return;
         case 6:
            g.drawImage( this.towerIntroImage, 240, 260, 40 );
            g.drawString( "装备：蝴蝶", 120, 260, 36 );
            return;
         case 7:
            g.drawImage( this.towerIntroImage, 240, 260, 40 );
            g.drawString( "装备：圣剑", 120, 260, 36 );
      }

   }

   /**
    * Overlays the skill-cooldown frame on the first bar slot when an upgrade screen is open for a
    * tower with a skill. The frame is cut at x = 40*skillFrame from a strip of 40×40 frames; frame
    * 3 comes from x 120.
    */
   private void drawSkillCooldown ( Graphics g ) {
      if ( this.detailIndex != 0 && towers[this.cursorCol][this.cursorRow] != null && towers[this.cursorCol][this.cursorRow].hasSkill ) {
         if ( this.skillLoadingImage == null ) {
            this.skillLoadingImage = GameState.loadImage( "/skillloading.png" );
         }

         // Drawn at (1,261), inside the selected-slot box of slot 0.
         g.drawRegion( this.skillLoadingImage, 40 * towers[this.cursorCol][this.cursorRow].skillFrame, 0, 40, 40, 0, 1, 261, 0 );
      }

   }

   /**
    * Writes attack range and magic resistance; a range of 0 is shown as the melee label instead of
    * a number.
    */
   private static void drawTowerStats ( Graphics g, int range, int magicResist ) {
      g.setColor( 193, 155, 49 );
      g.drawString( "攻击距离:", 90, 175, 0 );
      g.drawString( "魔法抗性:", 90, 195, 0 );
      g.setColor( 255, 255, 255 );
      if ( range == 0 ) {
         g.drawString( "近身", 220, 175, 24 );
      } else {
         g.drawString( String.valueOf( range ), 220, 175, 24 );
      }

      g.drawString( String.valueOf( magicResist ), 220, 195, 24 );
   }

   /**
    * Writes a tower's name, damage and speed, then its health in green from 100 up or in red below
    * 100.
    */
   private static void drawTowerInfo ( Graphics g, int hp, int damage, int speed, String title ) {
      g.setColor( 255, 255, 255 );
      g.drawString( title, 90, 90, 0 );
      g.drawString( String.valueOf( damage ), 130, 128, 0 );
      g.drawString( String.valueOf( speed ), 130, 155, 0 );
      if ( hp >= 100 ) {
         g.setColor( 34, 115, 28 );
         g.drawString( "塔生命值:", 81, 175, 24 );
         g.drawString( String.valueOf( hp ), 78, 197, 24 );
      } else {
         g.setColor( 255, 0, 0 );
         g.drawString( "塔生命值:", 81, 175, 24 );
         g.drawString( String.valueOf( hp ), 78, 197, 24 );
      }

   }

   /**
    * Adds a green +N after damage and speed when the live value beats the base; 70 damage against
    * a base of 55 shows +15, and an equal or lower value shows nothing.
    */
   private static void drawTowerStatChange ( Graphics g, int damage, int baseDamage, int speed, int baseSpeed ) {
      if ( damage - baseDamage > 0 ) {
         g.setColor( 34, 115, 28 );
         g.drawString( "+" + String.valueOf( damage - baseDamage ), 160, 130, 0 );
      }

      if ( speed - baseSpeed > 0 ) {
         g.setColor( 34, 115, 28 );
         g.drawString( "+" + String.valueOf( speed - baseSpeed ), 160, 155, 0 );
      }

   }

   /**
    * Fills the tower detail panel for detailIndex and selectedSlot. Unbuilt options show fixed
    * stats with the intro picture, and skill slots show the skill picture with wrapped text. For
    * built hero towers, slots 1..3 show live damage, speed, range and resistance from the tower
    * under the cursor, compared against the kind's base values.
    */
   private void drawTowerDetail ( Graphics g ) {
      switch( this.detailIndex ) {
         // The four base towers, all at level 1; range 0 is shown as melee.
         case 0:
            switch( this.selectedSlot ) {
               case 0:
                  if ( !GameState.introLoaded ) {
                     this.loadIntroImage();
                  }

                  g.drawImage( this.introPicture, 0, 60, 0 );
                  drawTowerInfo( g, 300, 13, 2, "人族箭塔—等级1" );
                  drawTowerStats( g, 160, 0 );
                  break;
               case 1:
                  if ( !GameState.introLoaded ) {
                     this.loadIntroImage();
                  }

                  g.drawImage( this.introPicture, 0, 60, 0 );
                  drawTowerInfo( g, 250, 10, 1, "人族魔法塔—等级1" );
                  drawTowerStats( g, 180, 10 );
                  break;
               case 2:
                  if ( !GameState.introLoaded ) {
                     this.loadIntroImage();
                  }

                  g.drawImage( this.introPicture, 0, 60, 0 );
                  drawTowerInfo( g, 700, 35, 4, "远古守护者—等级1" );
                  drawTowerStats( g, 0, 0 );
                  break;
               case 3:
                  if ( !GameState.introLoaded ) {
                     this.loadIntroImage();
                  }

                  g.drawImage( this.introPicture, 0, 60, 0 );
                  drawTowerInfo( g, 500, 19, 2, "奇迹之树—等级1" );
                  drawTowerStats( g, 0, 10 );
            }

            return;
         case 53:
            switch( this.selectedSlot ) {
               case 0:
                  if ( !GameState.introLoaded ) {
                     this.loadIntroImage();
                  }

                  g.drawImage( this.introPicture, 0, 60, 0 );
                  drawTowerInfo( g, 600, 22, 4, "人族炮塔—等级2" );
                  drawTowerStats( g, 160, 0 );
            }

            return;
         case 54:
            switch( this.selectedSlot ) {
               case 0:
                  if ( !GameState.introLoaded ) {
                     this.loadIntroImage();
                  }

                  g.drawImage( this.introPicture, 0, 60, 0 );
                  drawTowerInfo( g, 1200, 40, 8, "高级炮塔—等级3" );
                  drawTowerStats( g, 180, 0 );
                  g.setColor( 34, 115, 28 );
                  g.drawString( "+" + String.valueOf( 10 ), 160, 155, 0 );
            }

            return;
         // Slot 0 describes the kind's skill; slot 1 shows the hero tower it leads to, with its
         // damage bonus.
         case 55:
            switch( this.selectedSlot ) {
               case 0:
                  if ( !GameState.skillLoaded ) {
                     this.loadSkillImage();
                  }

                  g.drawImage( this.skillPicture, 12, 46, 0 );
                  g.setColor( 255, 207, 0 );
                  g.drawString( "人族城墙", 14, 50, 0 );
                  g.setColor( 255, 255, 255 );
                  this.drawLinesIndented( this.wrapText( "一群人族小农民在塔旁边建的 城墙" ), 70, g );
                  g.setColor( 255, 0, 0 );
                  g.drawString( "施法距离：无", 14, 140, 0 );
                  g.drawString( "冷却时间：无", 14, 160, 0 );
                  g.setColor( 255, 255, 255 );
                  this.drawLinesIndented( this.wrapText( "增加10点防御力" ), 180, g );
                  break;
               case 1:
                  if ( !GameState.introLoaded ) {
                     this.loadIntroImage();
                  }

                  g.drawImage( this.introPicture, 0, 60, 0 );
                  drawTowerInfo( g, 2000, 55, 12, "人族船长—等级4" );
                  drawTowerStats( g, 220, 25 );
                  g.setColor( 34, 115, 28 );
                  g.drawString( "+" + String.valueOf( 45 ), 160, 130, 0 );
            }

            return;
         case 56:
            switch( this.selectedSlot ) {
               case 0:
                  if ( !GameState.skillLoaded ) {
                     this.loadSkillImage();
                  }

                  g.drawImage( this.skillPicture, 12, 46, 0 );
                  g.setColor( 255, 207, 0 );
                  g.drawString( "潮汐使者", 14, 50, 0 );
                  g.setColor( 255, 255, 255 );
                  this.drawLinesIndented( this.wrapText( "被动的给予将军额外的力量" ), 70, g );
                  g.setColor( 255, 0, 0 );
                  g.drawString( "施法距离：无", 14, 140, 0 );
                  g.drawString( "冷却时间：无", 14, 160, 0 );
                  g.setColor( 255, 255, 255 );
                  this.drawLinesIndented( this.wrapText( "增加45点攻击力" ), 180, g );
                  break;
               case 1:
               case 2:
               case 3:
                  if ( !GameState.introLoaded ) {
                     this.loadIntroImage();
                  }

                  g.drawImage( this.introPicture, 0, 60, 0 );
                  drawTowerInfo( g, 2000, 55, 12, "人族船长—等级4" );
                  // Live stats of the tower under the cursor against the kind's base of 55 damage
                  // and 12 speed, so equipment bonuses appear as +N.
                  drawTowerStatChange( g, towers[this.cursorCol][this.cursorRow].damage, 55, towers[this.cursorCol][this.cursorRow].attackSpeed, 12 );
                  drawTowerStats( g, towers[this.cursorCol][this.cursorRow].attackRange, towers[this.cursorCol][this.cursorRow].magicResist );
            }

            return;
         case 57:
            switch( this.selectedSlot ) {
               case 0:
                  if ( !GameState.introLoaded ) {
                     this.loadIntroImage();
                  }

                  g.drawImage( this.introPicture, 0, 60, 0 );
                  drawTowerInfo( g, 500, 20, 2, "高级魔法塔—等级2" );
                  drawTowerStats( g, 180, 15 );
            }

            return;
         case 58:
            switch( this.selectedSlot ) {
               case 0:
                  if ( !GameState.introLoaded ) {
                     this.loadIntroImage();
                  }

                  g.drawImage( this.introPicture, 0, 60, 0 );
                  drawTowerInfo( g, 900, 65, 4, "火塔—等级3" );
                  drawTowerStats( g, 140, 25 );
                  break;
               case 1:
                  if ( !GameState.introLoaded ) {
                     this.loadIntroImage();
                  }

                  g.drawImage( this.introPicture, 0, 60, 0 );
                  drawTowerInfo( g, 1000, 35, 6, "冰塔—等级3" );
                  drawTowerStats( g, 160, 25 );
            }

            return;
         case 59:
            switch( this.selectedSlot ) {
               case 0:
                  if ( !GameState.skillLoaded ) {
                     this.loadSkillImage();
                  }

                  g.drawImage( this.skillPicture, 12, 46, 0 );
                  g.setColor( 255, 207, 0 );
                  g.drawString( "火焰之力", 14, 50, 0 );
                  g.setColor( 255, 255, 255 );
                  this.drawLinesIndented( this.wrapText( "对冰有特殊效果" ), 70, g );
                  g.setColor( 255, 0, 0 );
                  g.drawString( "施法距离：无", 14, 140, 0 );
                  g.drawString( "冷却时间：无", 14, 160, 0 );
                  g.setColor( 255, 255, 255 );
                  this.drawLinesIndented( this.wrapText( "对冰兵(第三关)造成3倍伤害" ), 180, g );
                  break;
               case 1:
                  if ( !GameState.introLoaded ) {
                     this.loadIntroImage();
                  }

                  g.drawImage( this.introPicture, 0, 60, 0 );
                  drawTowerInfo( g, 1500, 140, 4, "炎魔—等级4" );
                  drawTowerStats( g, 130, 35 );
            }

            return;
         case 60:
            switch( this.selectedSlot ) {
               case 0:
                  if ( !GameState.skillLoaded ) {
                     this.loadSkillImage();
                  }

                  g.drawImage( this.skillPicture, 12, 46, 0 );
                  g.setColor( 255, 207, 0 );
                  g.drawString( "火炮", 14, 50, 0 );
                  g.setColor( 255, 255, 255 );
                  this.drawLinesIndented( this.wrapText( "对单体有可怕的伤害" ), 70, g );
                  g.setColor( 255, 0, 0 );
                  g.drawString( "施法距离：同一直线", 14, 140, 0 );
                  g.drawString( "冷却时间：120(90)秒", 14, 160, 0 );
                  g.setColor( 255, 255, 255 );
                  this.drawLinesIndented( this.wrapText( "对单体造成1000(2000)点伤害" ), 180, g );
                  break;
               case 1:
               case 2:
               case 3:
                  if ( !GameState.introLoaded ) {
                     this.loadIntroImage();
                  }

                  g.drawImage( this.introPicture, 0, 60, 0 );
                  drawTowerInfo( g, 1500, 140, 4, "炎魔—等级4" );
                  drawTowerStatChange( g, towers[this.cursorCol][this.cursorRow].damage, 140, towers[this.cursorCol][this.cursorRow].attackSpeed, 4 );
                  drawTowerStats( g, towers[this.cursorCol][this.cursorRow].attackRange, towers[this.cursorCol][this.cursorRow].magicResist );
            }

            return;
         case 61:
            switch( this.selectedSlot ) {
               case 0:
                  if ( !GameState.skillLoaded ) {
                     this.loadSkillImage();
                  }

                  g.drawImage( this.skillPicture, 12, 46, 0 );
                  g.setColor( 255, 207, 0 );
                  g.drawString( "霜冻", 14, 50, 0 );
                  g.setColor( 255, 255, 255 );
                  this.drawLinesIndented( this.wrapText( "对火造成额外伤害，同时有减 速效果" ), 70, g );
                  g.setColor( 255, 0, 0 );
                  g.drawString( "施法距离：无", 14, 140, 0 );
                  g.drawString( "冷却时间：无", 14, 160, 0 );
                  g.setColor( 255, 255, 255 );
                  this.drawLinesIndented( this.wrapText( "对火兵(第五关)造成双倍伤害，并有减速效果" ), 180, g );
                  break;
               case 1:
                  if ( !GameState.introLoaded ) {
                     this.loadIntroImage();
                  }

                  g.drawImage( this.introPicture, 0, 60, 0 );
                  drawTowerInfo( g, 1600, 80, 6, "冰女—等级4" );
                  drawTowerStats( g, 140, 35 );
            }

            return;
         case 62:
            switch( this.selectedSlot ) {
               case 0:
                  if ( !GameState.skillLoaded ) {
                     this.loadSkillImage();
                  }

                  g.drawImage( this.skillPicture, 12, 46, 0 );
                  g.setColor( 255, 207, 0 );
                  g.drawString( "冰封禁制", 14, 50, 0 );
                  g.setColor( 255, 255, 255 );
                  this.drawLinesIndented( this.wrapText( "将目标锁在冰块之中，目标不 能移动和攻击" ), 70, g );
                  g.setColor( 255, 0, 0 );
                  g.drawString( "施法距离：全屏", 14, 140, 0 );
                  g.drawString( "冷却时间：80(60)秒", 14, 160, 0 );
                  g.setColor( 255, 255, 255 );
                  this.drawLinesIndented( this.wrapText( "对英雄持续3(5)秒,对普通单位 持续6(8)秒,不造成任何伤害" ), 180, g );
                  break;
               case 1:
               case 2:
               case 3:
                  if ( !GameState.introLoaded ) {
                     this.loadIntroImage();
                  }

                  g.drawImage( this.introPicture, 0, 60, 0 );
                  drawTowerInfo( g, 1600, 80, 6, "冰女—等级4" );
                  drawTowerStatChange( g, towers[this.cursorCol][this.cursorRow].damage, 80, towers[this.cursorCol][this.cursorRow].attackSpeed, 6 );
                  drawTowerStats( g, towers[this.cursorCol][this.cursorRow].attackRange, towers[this.cursorCol][this.cursorRow].magicResist );
            }

            return;
         case 63:
            switch( this.selectedSlot ) {
               case 0:
                  if ( !GameState.introLoaded ) {
                     this.loadIntroImage();
                  }

                  g.drawImage( this.introPicture, 0, 60, 0 );
                  drawTowerInfo( g, 1300, 55, 12, "战争古树—等级2" );
                  drawTowerStats( g, 0, 0 );
            }

            return;
         case 64:
            switch( this.selectedSlot ) {
               case 0:
                  if ( !GameState.introLoaded ) {
                     this.loadIntroImage();
                  }

                  g.drawImage( this.introPicture, 0, 60, 0 );
                  drawTowerInfo( g, 2000, 85, 15, "生命古树—等级3" );
                  drawTowerStats( g, 0, 0 );
                  g.setColor( 34, 115, 28 );
                  g.drawString( "+" + String.valueOf( 5 ), 160, 155, 0 );
            }

            return;
         case 65:
            switch( this.selectedSlot ) {
               case 0:
                  if ( !GameState.skillLoaded ) {
                     this.loadSkillImage();
                  }

                  g.drawImage( this.skillPicture, 12, 46, 0 );
                  g.setColor( 255, 207, 0 );
                  g.drawString( "生命之力", 14, 50, 0 );
                  g.setColor( 255, 255, 255 );
                  this.drawLinesIndented( this.wrapText( "一种神奇的自然力量，增加自 身的防御力与生命值" ), 70, g );
                  g.setColor( 255, 0, 0 );
                  g.drawString( "施法距离：无", 14, 140, 0 );
                  g.drawString( "冷却时间：无", 14, 160, 0 );
                  g.setColor( 255, 255, 255 );
                  this.drawLinesIndented( this.wrapText( "增加500点生命，5点防御" ), 180, g );
                  break;
               case 1:
                  if ( !GameState.introLoaded ) {
                     this.loadIntroImage();
                  }

                  g.drawImage( this.introPicture, 0, 60, 0 );
                  drawTowerInfo( g, 3500, 180, 20, "恶魔猎手—等级4" );
                  drawTowerStats( g, 0, 55 );
            }

            return;
         case 66:
            switch( this.selectedSlot ) {
               case 0:
                  if ( !GameState.skillLoaded ) {
                     this.loadSkillImage();
                  }

                  g.drawImage( this.skillPicture, 12, 46, 0 );
                  g.drawImage( this.skillPicture, 12, 46, 0 );
                  g.setColor( 255, 207, 0 );
                  g.drawString( "法力护盾", 14, 50, 0 );
                  g.setColor( 255, 255, 255 );
                  this.drawLinesIndented( this.wrapText( "敌法师，顾名思义当然是敌视 魔法" ), 70, g );
                  g.setColor( 255, 0, 0 );
                  g.drawString( "施法距离：无", 14, 140, 0 );
                  g.drawString( "冷却时间：无", 14, 160, 0 );
                  g.setColor( 255, 255, 255 );
                  this.drawLinesIndented( this.wrapText( "法力护盾抵御负面魔法攻击， 提升40%的魔法抗性" ), 180, g );
                  return;
               case 1:
               case 2:
               case 3:
                  if ( !GameState.introLoaded ) {
                     this.loadIntroImage();
                  }

                  g.drawImage( this.introPicture, 0, 60, 0 );
                  drawTowerInfo( g, 3500, 180, 20, "恶魔猎手—等级4" );
                  drawTowerStatChange( g, towers[this.cursorCol][this.cursorRow].damage, 180, towers[this.cursorCol][this.cursorRow].attackSpeed, 20 );
                  // Range is passed as 0, so this kind always shows the melee label; only its
                  // resistance is read from the tower.
                  drawTowerStats( g, 0, towers[this.cursorCol][this.cursorRow].magicResist );
            }
            break;
         case 67:
            switch( this.selectedSlot ) {
               case 0:
                  if ( !GameState.introLoaded ) {
                     this.loadIntroImage();
                  }

                  g.drawImage( this.introPicture, 0, 60, 0 );
                  drawTowerInfo( g, 800, 30, 3, "知识古树—等级2" );
                  drawTowerStats( g, 0, 20 );
            }

            return;
         case 68:
            switch( this.selectedSlot ) {
               case 0:
                  if ( !GameState.introLoaded ) {
                     this.loadIntroImage();
                  }

                  g.drawImage( this.introPicture, 0, 60, 0 );
                  drawTowerInfo( g, 1300, 55, 5, "风之古树—等级3" );
                  drawTowerStats( g, 0, 25 );
            }

            return;
         case 69:
            switch( this.selectedSlot ) {
               case 0:
                  if ( !GameState.skillLoaded ) {
                     this.loadSkillImage();
                  }

                  g.drawImage( this.skillPicture, 12, 46, 0 );
                  g.setColor( 255, 207, 0 );
                  g.drawString( "风神", 14, 50, 0 );
                  g.setColor( 255, 255, 255 );
                  this.drawLinesIndented( this.wrapText( "召唤飓风，对一条直线的单位 造成伤害" ), 70, g );
                  g.setColor( 255, 0, 0 );
                  g.drawString( "施法距离：同一直线", 14, 140, 0 );
                  g.drawString( "冷却时间：60(40)秒", 14, 160, 0 );
                  g.setColor( 255, 255, 255 );
                  this.drawLinesIndented( this.wrapText( "对单体造成500点伤害" ), 180, g );
                  break;
               case 1:
                  if ( !GameState.introLoaded ) {
                     this.loadIntroImage();
                  }

                  g.drawImage( this.introPicture, 0, 60, 0 );
                  drawTowerInfo( g, 2000, 120, 8, "先知—等级4" );
                  drawTowerStats( g, 160, 35 );
            }

            return;
         case 70:
            switch( this.selectedSlot ) {
               case 0:
                  if ( !GameState.skillLoaded ) {
                     this.loadSkillImage();
                  }

                  g.drawImage( this.skillPicture, 12, 46, 0 );
                  g.setColor( 255, 207, 0 );
                  g.drawString( "缠绕", 14, 50, 0 );
                  g.setColor( 255, 255, 255 );
                  this.drawLinesIndented( this.wrapText( "用树芽把敌人围在中央" ), 70, g );
                  g.setColor( 255, 0, 0 );
                  g.drawString( "施法距离：全屏", 14, 120, 0 );
                  g.drawString( "冷却时间：100(70)秒", 14, 140, 0 );
                  g.setColor( 255, 255, 255 );
                  this.drawLinesIndented( this.wrapText( "对英雄持续3(5)秒,对普通单位 持续5(7)秒,并造成500(1000)  伤害" ), 160, g );
                  break;
               case 1:
               case 2:
               case 3:
                  if ( !GameState.introLoaded ) {
                     this.loadIntroImage();
                  }

                  g.drawImage( this.introPicture, 0, 60, 0 );
                  drawTowerInfo( g, 2000, 120, 8, "先知—等级4" );
                  drawTowerStatChange( g, towers[this.cursorCol][this.cursorRow].damage, 120, towers[this.cursorCol][this.cursorRow].attackSpeed, 8 );
                  drawTowerStats( g, towers[this.cursorCol][this.cursorRow].attackRange, towers[this.cursorCol][this.cursorRow].magicResist );
            }

            return;
         default:
            break;
      }

   }

   /**
    * Builds the tower for a kind code; any other code returns null. 53..56 are ArcherTower tiers
    * 1..4, 57..62 MageTower (61 and 62 are another tier 3 and 4), 63..66 TreeTower, and 67..70
    * SupportTower.
    */
   public final Tower createTower ( int kind ) {
      switch( kind ) {
         // The first tier of each family reuses the bar icon's sheet; higher tiers decode their
         // own sheet from the packed tower file.
         case 53:
            return new ArcherTower( this.towerImage1, 55, 40, 1 );
         case 54:
            return new ArcherTower( this.loadSpriteSheet( "tower", 13376, 1247 ), 55, 40, 2 );
         case 55:
            return new ArcherTower( this.loadSpriteSheet( "tower", 17586, 1374 ), 55, 40, 3 );
         case 56:
            return new ArcherTower( this.loadSpriteSheet( "tower", 30254, 2013 ), 55, 40, 4 );
         case 57:
            return new MageTower( this.towerImage2, 55, 40, 1 );
         case 58:
            return new MageTower( this.loadSpriteSheet( "tower", 18964, 1450 ), 55, 40, 2 );
         case 59:
            return new MageTower( this.loadSpriteSheet( "tower", 22817, 2213 ), 55, 40, 3 );
         case 60:
            return new MageTower( this.loadSpriteSheet( "tower", 5481, 2169 ), 55, 40, 4 );
         // A second tier-3 and tier-4 MageTower with its own sheet.
         case 61:
            return new MageTower( this.loadSpriteSheet( "tower", 32271, 2373 ), 55, 40, 3 );
         case 62:
            return new MageTower( this.loadSpriteSheet( "tower", 34648, 2107 ), 55, 40, 4 );
         case 63:
            return new TreeTower( this.towerImage3, 55, 40, 1 );
         case 64:
            return new TreeTower( this.loadSpriteSheet( "tower", 2662, 2815 ), 55, 40, 2 );
         case 65:
            return new TreeTower( this.loadSpriteSheet( "tower", 9788, 3584 ), 55, 40, 3 );
         case 66:
            return new TreeTower( this.loadSpriteSheet( "tower", 27859, 2391 ), 55, 40, 4 );
         case 67:
            return new SupportTower( this.towerImage4, 55, 40, 1 );
         case 68:
            return new SupportTower( this.loadSpriteSheet( "tower", 0, 2658 ), 55, 40, 2 );
         case 69:
            return new SupportTower( this.loadSpriteSheet( "tower", 25034, 2821 ), 55, 40, 3 );
         case 70:
            return new SupportTower( this.loadSpriteSheet( "tower", 7654, 2130 ), 55, 40, 4 );
         // Unknown codes, including 0, give no tower.
         default:
            return null;
      }
   }

   /**
    * Draws the 6×6 grid as five inner horizontal and five inner vertical lines, 2 pixels thick and
    * centred on cell borders, over the 240×240 area from y 20. For i = 1 the horizontal line
    * covers y 59..60 and the vertical line x 39..40.
    */
   private static void drawGrid ( Graphics g ) {
      g.setColor( 243, 255, 7 );

      for( int i = 1; i < 6; ++i ) {
         // 20 + i*40 - 1 puts the 2-pixel line across the border between rows i-1 and i.
         g.fillRect( 0, 20 + i * 40 - 1, 240, 2 );
         g.fillRect( i * 40 - 1, 20, 2, 240 );
      }

   }

   /**
    * Cuts one image from a packed resource: it skips offset bytes, reads the entry's size, then
    * decodes the following length bytes with Image.createImage. The buffer is sized from the
    * stored value but only length bytes are read, so length must not exceed it. Any exception
    * during the read is printed and gives null.
    */
   public final Image loadSpriteSheet ( String name, int offset, int length ) {
      byte[] data;

      try {
         DataInputStream in = new DataInputStream( this.getClass().getResourceAsStream( "/" + name ) );
         // offset is measured from the start of the resource, to the entry's size field.
         in.skipBytes( offset );
         // each packed entry starts with a big-endian 4-byte buffer size
         int size = in.readInt();
         data = new byte[size];
         // readFully blocks until all length bytes are read, or throws at end of stream, which is
         // then caught and gives null.
         in.readFully( data, 0, length );
         in.close();
         System.gc();
      } catch ( Exception e ) {
         // A failed load leaves the caller with null instead of an image.
         e.printStackTrace();
         System.gc();
         return null;
      }

      // Decodes only the first length bytes of the buffer.
      return Image.createImage( data, 0, length );
   }

   /**
    * Fills the 6×6 area with grass for the columns still in view from the left and dirt for the
    * rest, based on how far the view has scrolled: viewX 0 shows all grass, 200 shows one grass
    * column and five dirt, and 240 shows all dirt. The pool picture is loaded while scrolled 5 or
    * 6 columns and dropped otherwise.
    */
   private void drawBackground ( Graphics g ) {
      // Whole columns scrolled: 200 / 40 = 5.
      int viewCol = this.viewX / this.cellWidth;

      int col;
      int row;
      for( col = 0; col < 6 - viewCol; ++col ) {
         for ( row = 0; row < 6; ++row ) {
            g.drawImage( this.grassImage, col * this.cellWidth, row * this.cellHeight + 20, 0 );
         }
      }

      // Dirt fills the right-hand columns, one per column scrolled.
      for( col = 6 - viewCol; col < 6; ++col ) {
         for ( row = 0; row < 6; ++row ) {
            g.drawImage( this.dirtImage, col * this.cellWidth, row * this.cellHeight + 20, 0 );
         }
      }

      // At five columns only the left 40 pixels of the pool are drawn, at x 200; at six the whole
      // pool is drawn, at x 160.
      if ( viewCol == 5 ) {
         if ( this.poolImage == null ) {
            try {
               this.poolImage = Image.createImage( "/pool.jpg" );
            } catch ( IOException e ) {
               e.printStackTrace();
            }
         }

         g.drawRegion( this.poolImage, 0, 0, 40, 73, 0, 200, 100, 0 );
      } else if ( viewCol == 6 ) {
         if ( this.poolImage == null ) {
            try {
               this.poolImage = Image.createImage( "/pool.jpg" );
            } catch ( IOException e ) {
               e.printStackTrace();
            }
         }

         g.drawImage( this.poolImage, 160, 100, 0 );
      } else if ( this.poolImage != null ) {
         // Not scrolled far enough to show the pool, so its image is released until it is needed
         // again.
         this.poolImage = null;
      }

   }

   /**
    * Releases the session so its memory can be reclaimed: the hero, soldiers, built towers, bar
    * sprites, layer managers and most images are dropped, and the loaded flags are cleared so the
    * lazy loaders fetch again. With layers and the sprites null, startNewGame has to run before
    * the next update or paint.
    */
   public final void resetGame () {
      this.hero = null;

      int i;
      // Only slots up to the current level's soldierEnds are cleared; towers go only where
      // towerKinds is non-zero, and that cell is zeroed as well.
      for( i = 0; i < soldierEnds[currentLevel]; ++i ) {
         if ( soldiers[i] != null ) {
            soldiers[i] = null;
         }
      }

      for( i = 0; i < 6; ++i ) {
         for ( int j = 0; j < 6; ++j ) {
            if ( towerKinds[i][j] != 0 ) {
               towers[i][j] = null;
               towerKinds[i][j] = 0;
            }
         }
      }

      this.towerSprites[0] = null;
      this.towerSprites[1] = null;
      this.towerSprites[2] = null;
      this.towerSprites[3] = null;
      // Clears Hero's static flag together with the GameState flags.
      Hero.heroLoaded = false;
      GameState.introLoaded = false;
      GameState.skillLoaded = false;
      GameState.lifePoolLoaded = false;
      GameState.helpLoaded = false;
      bgImage = null;
      this.barImage = null;
      flagImage = null;
      heroIcon = null;
      this.menuBarImage = null;
      this.grassImage = null;
      overlayImage = null;
      this.skillLoadingImage = null;
      this.dimOverlay = null;
      this.loadingImage = null;
      this.poolImage = null;
      this.dirtImage = null;
      this.helpImage = null;
      this.towerImage3 = null;
      this.heroIntroImage = null;
      this.towerImage1 = null;
      this.towerImage2 = null;
      frameImage = null;
      this.cursorSprite = null;
      this.lifePoolImage = null;
      statusImage = null;
      this.tipImage = null;
      this.towerImage4 = null;
      this.digitsImage = null;
      uiImage = null;
      bombImage = null;
      this.introPicture = null;
      this.towerIntroImage = null;
      this.skillPicture = null;
      pauseImage = null;
      buttonImage = null;
      cursorImage = null;
      iconImage = null;
      this.equipImage = null;
      this.barLayers = null;
      // The static scene goes too, and the garbage collector is then requested.
      layers = null;
      System.gc();
   }

   /**
    * Splits text into lines that fit the canvas width minus the width of the first character. A
    * line breaks after character i when adding character i+1 would pass that limit. If every
    * character is 12 pixels wide on a 240-pixel canvas, the limit is 228, so lines hold 19
    * characters.
    */
   private Vector wrapText ( String text ) {
      Vector lines = new Vector();
      int lineWidth = 0;
      int lineStart = 0;
      int count = 0;
      // The first character's width serves as a margin taken off the usable width.
      int margin = this.canvas.font.charWidth( text.charAt( 0 ) );

      for( int i = 0; i < text.length(); ++i ) {
         ++count;
         lineWidth += this.canvas.font.charWidth( text.charAt( i ) );
         // Looks one character ahead so a line ends before it overflows, not after.
         if ( i + 1 < text.length() && lineWidth + this.canvas.font.charWidth( text.charAt( i + 1 ) ) > this.canvas.getWidth() - margin ) {
            lines.addElement( text.substring( lineStart, i + 1 ) );
            lineStart = i + 1;
            lineWidth = 0;
         }
      }

      // count equals text.length() by now, so this adds the remaining tail as the last line.
      lines.addElement( text.substring( lineStart, count ) );
      return lines;
   }

   /**
    * Draws wrapped lines flush left from y, one font height apart, each moved 2 pixels down.
    */
   private void drawLinesLeft ( Vector lines, int y, Graphics g ) {
      for( int i = 0; i < lines.size(); ++i ) {
         g.drawString( (String)lines.elementAt( i ), 0, y + i * this.canvas.font.getHeight() + 2, 0 );
      }

   }

   /**
    * Same as drawLinesLeft but indented 14 pixels, to fit inside the skill picture's frame.
    */
   private void drawLinesIndented ( Vector lines, int y, Graphics g ) {
      for( int i = 0; i < lines.size(); ++i ) {
         g.drawString( (String)lines.elementAt( i ), 14, y + i * this.canvas.font.getHeight() + 2, 0 );
      }

   }

   /**
    * Writes the speaker's name in gold at the top left of the dialogue area, at y 235; the
    * dialogue lines are drawn in white by the caller.
    */
   private static void drawDialog ( String speaker, int y, Graphics g ) {
      g.setColor( 233, 186, 50 );
      g.drawString( speaker, 0, 235, 0 );
   }
}
