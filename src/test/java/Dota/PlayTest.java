/*
 * Plays short level situations through the headless phone: a soldier or hero is placed at a chosen
 * x, towers are placed at cells, and the half's count or a countdown is set so that the event
 * under test comes within seconds. Each test then waits for what that event changes: the hero's
 * entrance (19), a loss (25), a win (24), a new level or a fallen tower. A row is always taken as
 * a sprite's y divided by 40. Writes to game fields are made while holding GameWorld.lock.
 */
package Dota;

import static Dota.Phone.FIRE;
import static Dota.Phone.SOFT_LEFT;
import static Dota.Phone.press;
import static Dota.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import unnamed.BombSoldier;
import unnamed.Hero;
import unnamed.Soldier;
import unnamed.Tower;

public class PlayTest {
   private GameWorld world;

   @After
   public void stop () {
      Phone.stop();
   }

   /**
    * Keeps the world the soldier was made in, for the field checks that follow.
    */
   private Soldier firstSoldierAt ( int x ) {
      Soldier soldier = Phone.firstSoldierAt( x );
      this.world = Phone.canvas.world;
      return soldier;
   }

   @Test
   public void aHalfsKillsBringTheSecondHalfAndItsHero () {
      Soldier soldier = this.firstSoldierAt( 200 );
      int row = soldier.getY() / 40;
      synchronized ( GameWorld.lock ) {
         // With the half's count at 4, the kill by the kind 56 tower in the soldier's row ends the
         // half, as the wait for screen 19 checks.
         GameWorld.preNumbers[0] = 4;
         this.world.ticker.placeTower( 5, row, 56 );
      }

      waitFor( "the entrance of the hero", 3000, () -> GameState.screenState == 19 );
      // 853 is a new game's money, as StartTest checks; the kill adds 30.
      assertEquals( 853 + 30, GameWorld.money );
      assertTrue( this.world.inLaterHalf );
      assertTrue( this.world.hero.isVisible() );
      press( FIRE );
      assertEquals( 16, GameState.screenState );
      assertTrue( this.world.playerTurn );
   }

   @Test
   public void aBlastAtTheLeftEdgeLowersTheLifePool () {
      // At x 3 the soldier reaches the left edge at once; its blast counts in preNumbers[0] and
      // takes 100 * 4 from the 3000-point pool.
      this.firstSoldierAt( 3 );
      waitFor( "the blast", 2000, () -> GameWorld.preNumbers[0] == 1 );
      assertEquals( 3000 - 100 * 4, GameWorld.player.life );
      assertEquals( 3, GameWorld.soldiers[0].state );
   }

   @Test
   public void bombSoldiersOfLevel3ThrowAtTheTowerAhead () {
      this.world = Phone.newGameBefore( 3 );

      // Level 3 stays locked until two messages are sent, and Phone.unlock goes through that
      // screen.
      Phone.unlock();
      waitFor( "level 3", 2000, () -> !this.world.levelNeedsStart );
      synchronized ( GameWorld.lock ) {
         // A countdown of zero sends the first soldier out at once.
         this.world.levelTimes[3] = 0;
      }

      waitFor( "the first soldier", 2000, () -> GameWorld.soldiers[0].state == 1 );
      Soldier soldier = GameWorld.soldiers[0];
      assertTrue( soldier instanceof BombSoldier );
      Tower tower;
      synchronized ( GameWorld.lock ) {
         // At x 330 the soldier stands before the kind 53 tower at column 5 and throws from there,
         // so its x stays 330 while the tower's 300 hp drops by one bomb's 30.
         soldier.setPosition( 330, soldier.getY() );
         tower = this.world.ticker.placeTower( 5, soldier.getY() / 40, 53 );
      }

      waitFor( "a bomb", 3000, () -> tower.hp < 300 );
      assertEquals( 300 - 30, tower.hp );
      assertEquals( 330, soldier.getX() );
   }

   @Test
   public void aTowerAtNoLifeGoes () {
      Soldier soldier = this.firstSoldierAt( 205 );
      int row = soldier.getY() / 40;
      synchronized ( GameWorld.lock ) {
         // The kind 67 tower at 15 hp falls to the soldier's blows; its cell is then cleared in
         // towerKinds and towers, and the soldier is left in state 2.
         this.world.ticker.placeTower( 5, row, 67 ).hp = 15;
      }

      waitFor( "the tower's fall", 3000, () -> GameWorld.towerKinds[5][row] == 0 );
      assertNull( GameWorld.towers[5][row] );
      assertEquals( 2, soldier.state );
   }

   @Test
   public void thePoolBelowZeroLosesAndANewGameStartsClean () {
      Soldier soldier = this.firstSoldierAt( 300 );
      // The tower goes in the next row down, wrapping from row 5 to row 0, so the new game below
      // can show that it clears towers outside the soldier's row too.
      int row = (soldier.getY() / 40 + 1) % 6;
      synchronized ( GameWorld.lock ) {
         GameWorld.player.life = 50;
         this.world.ticker.placeTower( 0, row, 53 );
         // At a pool of 50, the blast at x 3 brings the loss.
         soldier.setPosition( 3, soldier.getY() );
      }

      waitFor( "the loss", 3000, () -> GameState.screenState == 25 );
      press( SOFT_LEFT );
      assertEquals( 0, GameState.screenState );
      assertNull( Ticker.timer );
      press( FIRE );
      assertEquals( 16, GameState.screenState );
      assertEquals( 3000, GameWorld.player.life );
      assertEquals( 0, GameWorld.towerKinds[0][row] );
      // The new game starts over: pool 3000, empty cell, level 1's countdown back at 15.
      assertEquals( 15, this.world.levelTimes[1] );
   }

   /**
    * The hero of the second half at x, at the life given.
    */
   private Hero heroAt ( int x, int hp ) {
      synchronized ( GameWorld.lock ) {
         // Setting the half's count to the current level's target brings the hero at once; FIRE
         // leaves screen 19 before the hero is moved and faced by a kind 56 tower at column 5.
         GameWorld.preNumbers[0] = GameWorld.preNumbers[GameWorld.currentLevel];
      }

      waitFor( "the entrance of the hero", 3000, () -> GameState.screenState == 19 );
      press( FIRE );
      Hero hero = this.world.hero;
      synchronized ( GameWorld.lock ) {
         hero.setPosition( x, hero.getY() );
         hero.hp = hp;
         this.world.ticker.placeTower( 5, hero.getY() / 40, 56 );
      }
      return hero;
   }

   @Test
   public void theHerosDeathBringsTheNextLevel () {
      this.world = Phone.newGame();
      this.heroAt( 200, 50 );
      synchronized ( GameWorld.lock ) {
         // Level 1's later-half target goes into afterNumbers[0], so the hero's death by the tower
         // finishes level 1.
         GameWorld.afterNumbers[0] = GameWorld.afterNumbers[1];
      }

      waitFor( "level 2", 3000, () -> GameWorld.currentLevel == 2 );
      // The hero is worth 200 on top of the starting 853.
      assertEquals( 853 + 200, GameWorld.money );
      waitFor( "level 2's countdown", 3000, () -> this.world.levelTimes[2] < 25 );
   }

   @Test
   public void aLossInTheFrameThatEndsLevel2ShowsBeforeTheUnlock () {
      this.world = Phone.newGameBefore( 2 );
      waitFor( "level 2", 2000, () -> !this.world.levelNeedsStart );
      Hero hero = this.heroAt( 200, 1000 );
      synchronized ( GameWorld.lock ) {
         GameWorld.afterNumbers[0] = GameWorld.afterNumbers[2];
         // smsCount at -2 means neither unlock message is sent yet, so ending level 2 would open
         // the unlock screen (31); moving the hero to x 3 brings a loss in the same frame, and the
         // loss (25) must come first.
         GameState.smsCount = -2;
         hero.setPosition( 3, hero.getY() );
      }

      waitFor( "the end of the game", 3000, () -> GameState.screenState == 25 || GameState.screenState == 31 );
      assertEquals( 25, GameState.screenState );
      press( SOFT_LEFT );
      assertEquals( 0, GameState.screenState );
   }

   @Test
   public void level8sOnlyHeroDeadWins () {
      this.world = Phone.newGameBefore( 8 );

      Phone.unlock();
      // Level 8 needs the unlock too; once its countdown runs, cutting it to 1 brings its single
      // hero, of type 8 and 80 wide.
      waitFor( "level 8's countdown", 3000, () -> this.world.levelTimes[8] < 40 );
      synchronized ( GameWorld.lock ) {
         this.world.levelTimes[8] = 1;
      }

      waitFor( "the entrance of the hero", 4000, () -> GameState.screenState == 19 );
      press( FIRE );
      Hero hero = this.world.hero;
      assertEquals( 8, hero.heroType );
      assertEquals( 80, hero.getWidth() );
      synchronized ( GameWorld.lock ) {
         hero.setPosition( 200, hero.getY() );
         hero.hp = 50;
         this.world.ticker.placeTower( 5, hero.getY() / 40, 56 );
      }

      // Killing that hero wins the game (24), and SOFT_LEFT returns to the title.
      waitFor( "the win", 3000, () -> GameState.screenState == 24 );
      press( SOFT_LEFT );
      assertEquals( 0, GameState.screenState );
   }
}
