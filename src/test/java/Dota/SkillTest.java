/*
 * Checks tower skills and hero skills through the headless phone. soldierAt puts the first soldier
 * at a set x and hp and moves the cursor to its row, and tower places towers in the cursor's row;
 * FIRE on a tower opens its details and a second FIRE uses its skill. heroSkillOf brings a level's
 * hero at just over half life in front of towers of kind 53 and returns once its skill screen (30)
 * has been shown and left. The tests then follow hp, frozen counts and cooldowns, with writes to
 * game fields made while holding GameWorld.lock.
 */
package Dota;

import static Dota.Phone.DOWN;
import static Dota.Phone.FIRE;
import static Dota.Phone.RIGHT;
import static Dota.Phone.SOFT_RIGHT;
import static Dota.Phone.press;
import static Dota.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import unnamed.Hero;
import unnamed.Soldier;
import unnamed.Tower;

public class SkillTest {
   private GameWorld world;

   @After
   public void stop () {
      Phone.stop();
   }

   /**
    * A new game whose first soldier is out at x with the life given; the cursor on its row.
    */
   private Soldier soldierAt ( int x, int hp ) {
      Soldier soldier = Phone.firstSoldierAt( x );
      this.world = Phone.canvas.world;
      synchronized ( GameWorld.lock ) {
         soldier.hp = hp;
      }

      // One DOWN for each row, from y / 40 down to 1, so a soldier in row 3 gets three presses.
      for( int row = soldier.getY() / 40; row > 0; --row ) {
         press( DOWN );
      }
      return soldier;
   }

   private Tower tower ( int col, int kind ) {
      synchronized ( GameWorld.lock ) {
         return this.world.ticker.placeTower( col, this.world.cursorRow, kind );
      }
   }

   @Test
   public void defenceOf55KeepsItStandingWhereA54Falls () {
      // A soldier with a million hp cannot be killed, so the blows go on; a kind 55 tower at 5 hp
      // takes two of them and still stands at 3 or less, holding the soldier in state 2, while a
      // kind 54 at 5 hp falls.
      Soldier soldier = this.soldierAt( 205, 1000000 );
      Tower wall = this.tower( 5, 55 );
      synchronized ( GameWorld.lock ) {
         wall.hp = 5;
      }

      waitFor( "two blows", 3000, () -> wall.hp <= 3 );
      assertEquals( 55, GameWorld.towerKinds[5][this.world.cursorRow] );
      assertEquals( 2, soldier.state );
      Tower plain = this.tower( 5, 54 );
      synchronized ( GameWorld.lock ) {
         plain.hp = 5;
      }

      waitFor( "the fall of the 54", 3000, () -> GameWorld.towerKinds[5][this.world.cursorRow] == 0 );
   }

   @Test
   public void fireShotHurtsThenWaitsForItsCooldown () {
      // The first FIRE opens the details (index 60); the second deals 1000, leaving 500, and
      // starts a 1500 cooldown; a third is refused with code 6 and does no harm.
      Soldier soldier = this.soldierAt( 400, 1500 );
      Tower tower = this.tower( 0, 60 );
      press( FIRE );
      assertEquals( 60, this.world.detailIndex );
      press( FIRE );
      assertEquals( 500, soldier.hp );
      assertEquals( 1500, tower.skillCooldown );
      press( FIRE );
      assertEquals( 6, GameWorld.buildError );
      assertEquals( 500, soldier.hp );
      synchronized ( GameWorld.lock ) {
         // A cooldown set to 1 runs out in the next frames and leaves skillFrame at 7, after which
         // the shot kills (state 3).
         tower.skillCooldown = 1;
      }

      waitFor( "the end of the cooldown", 2000, () -> tower.skillCooldown == 0 );
      assertEquals( 7, tower.skillFrame );
      press( FIRE );
      assertEquals( 3, soldier.state );
   }

   @Test
   public void windHurtsItsRowAndEntanglingRootsAndHurts () {
      Soldier soldier = this.soldierAt( 400, 100000 );
      this.tower( 0, 69 );
      this.tower( 1, 70 );
      // The kind 69 tower hurts the row for 500 without freezing; SOFT_RIGHT, RIGHT then picks the
      // kind 70 at column 1, which hurts another 500 and sets frozen to 63.
      press( FIRE, FIRE );
      assertEquals( 100000 - 500, soldier.hp );
      assertEquals( 0, soldier.frozen );
      press( SOFT_RIGHT, RIGHT, FIRE, FIRE );
      assertEquals( 100000 - 1000, soldier.hp );
      assertEquals( 63, soldier.frozen );
   }

   @Test
   public void frostPrisonStopsItsTarget () {
      Soldier soldier = this.soldierAt( 400, 1000000 );
      this.tower( 0, 62 );
      press( FIRE, FIRE );
      // The frozen count of 75 runs down with the frames, and while it is above 60 the soldier's x
      // does not change.
      assertEquals( 75, soldier.frozen );
      int x = soldier.getX();
      waitFor( "some frames", 2000, () -> soldier.frozen < 60 );
      assertEquals( x, soldier.getX() );
   }

   /**
    * The hero of the level 10 above half its life, with towers of kind 53 in its row: before it
    * at column 5, beside that at 4 and far at 0. Returns once its skill's screen (30) is left.
    */
   private Hero heroSkillOf ( int level ) {
      this.world = Phone.newGameBefore( level );

      // Levels from 3 on are locked until the two messages are sent.
      if ( level >= 3 ) {
         Phone.unlock();
      }

      waitFor( "the start of the level", 2000, () -> !this.world.levelNeedsStart );
      synchronized ( GameWorld.lock ) {
         GameWorld.preNumbers[0] = GameWorld.preNumbers[level];
      }

      waitFor( "the entrance of the hero", 3000, () -> GameState.screenState == 19 );
      press( FIRE );
      Hero hero = this.world.hero;
      synchronized ( GameWorld.lock ) {
         hero.setPosition( 210, hero.getY() );
         // Just over half life, maxHp() / 2 + 10, so a maximum of 2000 gives 1010.
         hero.hp = hero.maxHp() / 2 + 10;
         // The tower at column 5 has 100000 hp and stays up, the one at column 4 has 1000, and the
         // one at column 0 keeps the hp it is placed with.
         this.world.ticker.placeTower( 5, hero.getY() / 40, 53 ).hp = 100000;
         this.world.ticker.placeTower( 4, hero.getY() / 40, 53 ).hp = 1000;
         this.world.ticker.placeTower( 0, hero.getY() / 40, 53 );
      }

      waitFor( "the skill's screen", 3000, () -> GameState.screenState == 30 );
      assertTrue( hero.skillUsed );
      press( SOFT_RIGHT );
      assertEquals( 16, GameState.screenState );
      assertTrue( this.world.tickEnabled );
      return hero;
   }

   @Test
   public void heroOfLevel1DrainsLifeOnceAtHalf () {
      Hero hero = this.heroSkillOf( 1 );
      int hp = hero.hp;
      // Level 1's hero drains life: its hp rises after the skill.
      waitFor( "the drain", 3000, () -> hero.hp > hp );
   }

   @Test
   public void fogOfTheLevel2HeroStopsTheTowersInIt () throws InterruptedException {
      Hero hero = this.heroSkillOf( 2 );
      // While the fog's skillTime runs, the towers do not shoot and the hero's hp stays level for
      // 1.5 s; skillTime set to 1 ends it, and the next shot lowers the hp.
      Thread.sleep( 500 );
      int hp = hero.hp;
      Thread.sleep( 1500 );
      assertTrue( hero.skillTime > 0 );
      assertEquals( hp, hero.hp );
      synchronized ( GameWorld.lock ) {
         hero.skillTime = 1;
      }

      waitFor( "a shot after the fog", 3000, () -> hero.hp < hp );
   }

   @Test
   public void level3HeroFreezesTheFrontFourLines () {
      Hero hero = this.heroSkillOf( 3 );
      int row = hero.getY() / 40;
      // The skill freezes the tower at column 4 but not the one at column 0.
      assertTrue( GameWorld.towers[4][row].frozen > 0 );
      assertEquals( 0, GameWorld.towers[0][row].frozen );
   }

   @Test
   public void level5HeroBlastsTheTowersAroundTheNearest () {
      Hero hero = this.heroSkillOf( 5 );
      int row = hero.getY() / 40;
      // The tower at column 4 loses 400 of its 1000; the one at column 0 keeps 300, a kind 53's hp
      // as placed.
      assertEquals( 1000 - 400, GameWorld.towers[4][row].hp );
      assertEquals( 300, GameWorld.towers[0][row].hp );
   }
}
