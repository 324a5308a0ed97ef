/*
 * Works the shop, opened with the right soft key (screen 20), through the headless phone:
 * equipment for hero towers, a tower skill reset, and the life pool's repair, upgrade and
 * invincibility. Each purchase is checked by GameWorld.money and by what it changed on the tower
 * or the pool; a refused purchase leaves a code in GameWorld.buildError. gameWith starts a game
 * with the given money and one tower at cell 0, 0, which the equipment purchases reach.
 */
package Dota;

import static Dota.Phone.DOWN;
import static Dota.Phone.FIRE;
import static Dota.Phone.LEFT;
import static Dota.Phone.RIGHT;
import static Dota.Phone.SOFT_LEFT;
import static Dota.Phone.SOFT_RIGHT;
import static Dota.Phone.UP;
import static Dota.Phone.press;
import static Dota.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import unnamed.PlayerData;
import unnamed.Soldier;
import unnamed.Tower;

public class ShopTest {
   private GameWorld world;

   @After
   public void stop () {
      Phone.stop();
   }

   /**
    * A new game with the money given and a tower of the kind at cell 0, 0.
    */
   private Tower gameWith ( int money, int kind ) {
      this.world = Phone.newGame();
      synchronized ( GameWorld.lock ) {
         GameWorld.money = money;
         return this.world.ticker.placeTower( 0, 0, kind );
      }
   }

   @Test
   public void equipmentGoesOnAHeroTowerOnly () {
      // From 700 money, a tower of kind 56 at cell 0, 0 and one of kind 55 beside it.
      Tower hero = this.gameWith( 700, 56 );
      this.world.ticker.placeTower( 1, 0, 55 );
      press( SOFT_RIGHT );
      assertEquals( 20, GameState.screenState );
      press( FIRE );
      // Code 3 is too little money.
      assertEquals( "800 for the headband", 3, GameWorld.buildError );
      // Three RIGHT and one DOWN reach item 7 (row 1 × 4 + column 3), and FIRE opens screen 21 to
      // choose a tower.
      press( RIGHT, RIGHT, RIGHT, DOWN, FIRE );
      assertEquals( 7, this.world.shopRow * 4 + this.world.shopCol );
      assertEquals( 21, GameState.screenState );
      // The 55 refuses equipment with code 4; back on the 56, SOFT_LEFT fits it: money 700 − 500 =
      // 200, damage 55 + 45 + 200.
      press( RIGHT, SOFT_LEFT );
      assertEquals( 4, GameWorld.buildError );
      press( LEFT, SOFT_LEFT );
      assertEquals( 16, GameState.screenState );
      assertTrue( "the bottom bar is back", this.world.towerSprites[0].isVisible() );
      assertEquals( 200, GameWorld.money );
      assertEquals( 7, hero.equip1 );
      assertEquals( 55 + 45 + 200, hero.damage );

      GameWorld.money = 10000;
      // From item 7, UP and three LEFT reach item 0; it is bought once, and buying it again is
      // refused with code 7 at no cost.
      press( SOFT_RIGHT, UP, LEFT, LEFT, LEFT, FIRE, SOFT_LEFT );
      press( SOFT_RIGHT, FIRE, SOFT_LEFT );
      assertEquals( 0, hero.equip2 );
      assertEquals( 7, GameWorld.buildError );
      // Item 1 adds 300 hp; two purchases, 800 and 1000, leave 10000 − 1800 = 8200.
      press( SOFT_RIGHT, RIGHT, FIRE, SOFT_LEFT );
      assertEquals( 1, hero.equip3 );
      assertEquals( 2000 + 300, hero.hp );
      assertEquals( 10000 - 800 - 1000, GameWorld.money );
      press( SOFT_RIGHT, FIRE, SOFT_LEFT );
      assertEquals( 5, GameWorld.buildError );
      press( SOFT_RIGHT );
      assertEquals( 20, GameState.screenState );
   }

   @Test
   public void theSwordsAttackKillsInOneShot () {
      Soldier soldier = Phone.firstSoldierAt( 100 );
      synchronized ( GameWorld.lock ) {
         // A hero tower with equipment 7 in the soldier's row kills the 300 hp soldier in one
         // shot, which the kill count of 1 shows.
         Phone.canvas.world.ticker.placeTower( 0, soldier.getY() / 40, 56 ).addEquip( 7 );
         soldier.hp = 300;
      }

      waitFor( "the kill", 2000, () -> GameWorld.preNumbers[0] == 1 );
   }

   @Test
   public void theRefresherReadiesEverySkillThenCoolsDown () {
      // Kind 60 with equipment 4, and a kind 62 at cell 1, 0, both with skill timers running.
      Tower tower = this.gameWith( 0, 60 );
      tower.addEquip( 4 );
      Tower other = this.world.ticker.placeTower( 1, 0, 62 );
      synchronized ( GameWorld.lock ) {
         this.world.ticker.startSkillTimer( 0, 0, 1500 );
         this.world.ticker.startSkillTimer( 1, 0, 1000 );
      }

      // FIRE, RIGHT, FIRE uses the refresher: both cooldowns drop to 0 and it starts its own
      // cooldown of 2000, give or take 5; a second use is refused with code 6.
      press( FIRE, RIGHT, FIRE );
      assertEquals( 0, tower.skillCooldown );
      assertEquals( 0, other.skillCooldown );
      assertEquals( 2000, tower.refreshCooldown, 5 );
      press( FIRE );
      assertEquals( 6, GameWorld.buildError );
      waitFor( "its cooldown running", 2000, () -> tower.refreshCooldown < 1995 );
   }

   @Test
   public void theLifePoolsRepairUpgradeAndInvincibility () {
      this.gameWith( 20000, 53 );
      PlayerData pool = GameWorld.player;
      // Two DOWN reach the pool row; repair at full life is refused with code 9, while at 2500 it
      // restores 3000 for 1000.
      press( SOFT_RIGHT, DOWN, DOWN, FIRE );
      assertEquals( 9, GameWorld.buildError );
      pool.life = 2500;
      press( FIRE );
      assertEquals( 3000, pool.life );
      assertEquals( 19000, GameWorld.money );
      // Three upgrades cost 18000 and leave level 4, maximum 10000, blast 1 and 1000 money; a
      // fourth is refused with code 8.
      press( RIGHT, FIRE, FIRE, FIRE );
      assertEquals( 4, pool.level );
      assertEquals( 10000, pool.maximum );
      assertEquals( 1, pool.blast );
      assertEquals( 1000, GameWorld.money );
      press( FIRE );
      assertEquals( 8, GameWorld.buildError );
      // Invincibility at 1000 money is refused with code 3, then bought at 3000; while it lasts,
      // hurt( 500 ) takes nothing, and after it ends within 7 s it takes 500.
      press( RIGHT, RIGHT, FIRE );
      assertEquals( 3, GameWorld.buildError );
      GameWorld.money = 3000;
      press( FIRE );
      assertTrue( pool.invincible > 0 );
      pool.hurt( 500 );
      assertEquals( 3000, pool.life );
      press( SOFT_RIGHT );
      waitFor( "the end of the invincibility", 7000, () -> pool.invincible == 0 );
      pool.hurt( 500 );
      assertEquals( 2500, pool.life );
   }
}
