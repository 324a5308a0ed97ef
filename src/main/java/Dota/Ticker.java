/*
 * Advances play by one frame in tick(). Invincibility and the enemy hero's skill time run down,
 * one waiting soldier may set out, each active enemy walks or fights the nearest tower ahead in
 * its row, each tower fires at the nearest target in its row, and then projectiles fly and hit.
 * The enemies are the soldiers from soldierStart to soldierEnd - 1 plus the enemy hero at index
 * soldierEnd. Cells are 40 px, a unit's row is getY() / 40, and towers sit in a 6 by 6 grid. Skill
 * and refresher cooldowns run as Cooldown tasks on the static timer.
 */
package Dota;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.GameObject;
import unnamed.Hero;
import unnamed.Projectile;
import unnamed.Soldier;
import unnamed.Tower;

/**
 * One frame of play: soldiers set out and walk, towers and units fight, shots and bombs fly, the
 * skills act. The skill and refresher cooldowns run on timer, one step every 80 ms.
 */
public final class Ticker {
   /**
    * Shared by every Cooldown task; startSkillTimer and startEquipTimer schedule on it without a
    * null check, so it must be set before a skill or refresher is used.
    */
   public static Timer timer;
   /** Frames between two soldiers setting out. */
   private static final int SPAWN_INTERVAL = 25;
   /** Frames between two blows of a soldier or a hero. */
   private static final int UNIT_ATTACK_INTERVAL = 10;
   /** Frames of an enemy hero skill's timed effect, 5 s. */
   private static final int HERO_SKILL_FRAMES = 63;
   /**
    * A slowed unit moves only on even values of slow, so 60 frames of slow means half speed for 60
    * frames.
    */
   private static final int SLOW_FRAMES = 60;
   private final GameWorld world;
   /**
    * Frames left until the next soldier may set out; it starts at 0, so the first one leaves on
    * the first frame after the countdown ends.
    */
   private int spawnWait;
   /**
    * Built on first use and shared by all tower shots.
    */
   private Image shotImage;

   public Ticker ( GameWorld world ) {
      this.world = world;
   }

   public final void tick () {
      if ( GameWorld.player.invincible > 0 ) {
         --GameWorld.player.invincible;
      }

      Hero hero = this.world.hero;
      // When skillTime reaches 0, the area sprite is hidden. The fog, web and drain effects also
      // end, since they test skillTime > 0 or skillUsed.
      if ( hero != null && hero.skillTime > 0 && --hero.skillTime == 0 && hero.sprite != null ) {
         hero.sprite.setVisible( false );
      }

      this.spawn();
      // The bound is inclusive so the enemy hero at soldierEnd moves too; units in state 0 have
      // not set out.
      for( int i = GameWorld.soldierStart; i <= GameWorld.soldierEnd; ++i ) {
         GameObject unit = this.enemy( i );
         if ( unit != null && unit.state != 0 ) {
            this.moveUnit( unit );
         }
      }

      // Towers act after the enemies have moved, so they aim at this frame's positions.
      for( int col = 0; col < 6; ++col ) {
         for ( int row = 0; row < 6; ++row ) {
            if ( GameWorld.towers[col][row] != null ) {
               this.towerTurn( GameWorld.towers[col][row], col, row );
            }
         }
      }

      this.moveEffects();
   }

   /**
    * Once the countdown is over, the half's soldiers set out one after another.
    */
   private void spawn () {
      // Because of &&, spawnWait only counts down once the level's countdown is 0. The first
      // soldier still in state 0 sets out, and the wait is reset to 25 only when one does.
      if ( this.world.levelTimes[GameWorld.currentLevel] == 0 && --this.spawnWait <= 0 ) {
         for( int i = GameWorld.soldierStart; i < GameWorld.soldierEnd; ++i ) {
            Soldier soldier = GameWorld.soldiers[i];
            if ( soldier != null && soldier.state == 0 ) {
               soldier.state = 1;
               soldier.setVisible( true );
               GameWorld.layers.insert( soldier, 1 );
               this.spawnWait = SPAWN_INTERVAL;
               return;
            }
         }
      }
   }

   /**
    * The half's soldiers, and after them (at soldierEnd) the enemy hero while it is on the field.
    */
   private GameObject enemy ( int i ) {
      if ( i < GameWorld.soldierEnd ) {
         return GameWorld.soldiers[i];
      }

      Hero hero = this.world.hero;
      return this.world.inLaterHalf && hero != null && hero.isVisible() ? hero : null;
   }

   private boolean targetable ( GameObject enemy ) {
      Hero hero = this.world.hero;
      // While a type-4 hero's skill runs, enemies other than the hero inside its area cannot be
      // targeted. Only walking (1) and attacking (2) units are targets; waiting (0) and dying (3)
      // ones are not.
      boolean webbed = hero != null && hero.heroType == 4 && hero.skillTime > 0 && enemy != hero && hero.sprite.collidesWith( enemy, false );
      return (enemy.state == 1 || enemy.state == 2) && !webbed;
   }

   private void moveUnit ( GameObject unit ) {
      // A dying unit counts down its death frames and is removed when they run out.
      unit.nextFrame();
      if ( unit.state == 3 ) {
         if ( unit.dying > 0 && --unit.dying == 0 ) {
            unit.setVisible( false );
            GameWorld.layers.remove( unit );
         }
         return;
      }

      // A frozen unit stands still; when the counter ends, walk() replaces the stop frames that
      // freeze() set.
      if ( unit.frozen > 0 ) {
         if ( --unit.frozen == 0 ) {
            this.walk( unit );
         }
         return;
      }

      Tower tower = this.towerAhead( unit );
      if ( tower != null ) {
         // On first meeting a tower, reload is set to 0, so --reload makes the first blow land at
         // once; later blows come every 10 frames.
         if ( unit.state != 2 ) {
            unit.state = 2;
            unit.reload = 0;
            if ( unit == this.world.hero ) {
               this.world.setHeroAttackFrames();
            } else {
               unit.setFrameSequence( GameWorld.attackFrames );
            }
         }

         if ( --unit.reload <= 0 ) {
            unit.reload = UNIT_ATTACK_INTERVAL;
            this.attack( unit, tower );
         }
      } else {
         if ( unit.state != 1 ) {
            this.walk( unit );
         }

         // slow 0 or any even value moves the unit 1 px left; odd values skip the step.
         if ( unit.slow % 2 == 0 ) {
            unit.move( -1, 0 );
         }

         if ( unit.slow > 0 ) {
            --unit.slow;
         }

         // A unit that reaches x 0 passes the field and blows up on the life pool.
         if ( unit.getX() <= 0 ) {
            this.blast( unit );
         }
      }
   }

   private void walk ( GameObject unit ) {
      unit.state = 1;
      if ( unit == this.world.hero ) {
         this.world.setHeroRunFrames();
      } else {
         unit.setFrameSequence( GameWorld.walkFrames );
      }
   }

   /**
    * The nearest tower ahead in the unit's row: in its cell, or within its range beyond that.
    */
   private Tower towerAhead ( GameObject unit ) {
      // Scanning from column 5 down gives the highest column that is at or left of the unit and
      // within reach. For x 130 and range 0 that is column 3 (120 <= 130, 10 < 40). With range 60
      // and column 3 empty, column 2 also qualifies (50 < 100).
      int row = unit.getY() / 40;
      for( int col = 5; col >= 0; --col ) {
         Tower tower = GameWorld.towers[col][row];
         if ( tower != null && col * 40 <= unit.getX() && unit.getX() - col * 40 < 40 + unit.range ) {
            return tower;
         }
      }

      return null;
   }

   private void attack ( GameObject unit, Tower tower ) {
      // Ranged units throw a bomb that hits the tower when it arrives; melee units hurt it at
      // once. The bomb's frame is a quarter of the image width.
      if ( unit.range > 0 ) {
         Image bombImage = GameWorld.bombImage;
         Projectile bomb = new Projectile( bombImage, bombImage.getWidth() / 4, bombImage.getHeight() );
         bomb.setFrameSequence( GameWorld.soldierBlastFrames );
         bomb.target = tower;
         bomb.damage = unit.damage;
         bomb.setPosition( unit.getX(), unit.getY() + 10 );
         this.launch( bomb );
      } else {
         // dealt is after defence and shield. The integer division means 150 dealt heals 30 and 4
         // dealt heals nothing.
         int dealt = this.hurtTower( tower, unit.damage, false );
         Hero hero = this.world.hero;
         if ( unit == hero && hero.heroType == 1 && hero.skillUsed ) {
            // the level 1 hero's skill: it drains 20 % of the damage it deals
            hero.hp += dealt / 5;
         }
      }
   }

   /**
    * A soldier or hero at the left edge blows up: the life pool loses its remaining life times the
    * pool's multiplier.
    */
   private void blast ( GameObject unit ) {
      // The remaining hp times the pool's blast value goes to hurt: 120 hp with blast 2 passes
      // 240.
      GameWorld.player.hurt( unit.hp * GameWorld.player.blast );
      unit.state = 3;
      unit.setVisible( false );
      GameWorld.layers.remove( unit );
      if ( unit == this.world.hero ) {
         // The hero sets heroDead; a soldier is counted by addKill(true).
         GameWorld.heroDead = true;
      } else {
         GameWorld.addKill( true );
      }

      this.world.canvas.playTone( 60 );
   }

   /**
    * Physical blows lose the tower's defence, magic ones its magic resistance in percent; the
    * shield blocks 40 of a blow half of the time. Returns the damage dealt.
    */
   private int hurtTower ( Tower tower, int damage, boolean magic ) {
      if ( magic ) {
         // Resistance counts at most 90 %: 400 against resist 95 deals 400 * 10 / 100 = 40. A
         // physical blow deals at least 1: 30 against defence 50 deals 1.
         damage = damage * (100 - Math.min( tower.magicResist, 90 )) / 100;
      } else {
         damage = Math.max( 1, damage - tower.defence );
      }

      // Equipment 1 blocks on a 50 % draw, taking 40 off and never going below 0.
      if ( tower.hasEquip( 1 ) && this.world.random.nextInt( 2 ) == 0 ) {
         damage = Math.max( 0, damage - 40 );
      }

      tower.hp -= damage;
      if ( tower.hp <= 0 ) {
         // The cell comes from the tower's position, which placeTower set to col * 40, row * 40.
         this.removeTower( tower.getX() / 40, tower.getY() / 40 );
      }

      return damage;
   }

   private void removeTower ( int col, int row ) {
      GameWorld.layers.remove( GameWorld.towers[col][row] );
      GameWorld.towers[col][row] = null;
      GameWorld.towerKinds[col][row] = 0;
      // If the destroyed tower is the one open on screen 17 or 23, play returns to the field so
      // those screens do not show a removed tower.
      if ( col == this.world.cursorCol && row == this.world.cursorRow && (GameState.screenState == 17 || GameState.screenState == 23) ) {
         GameState.screenState = 16;
      }
   }

   private void towerTurn ( Tower tower, int col, int row ) {
      tower.nextFrame();
      // Frozen and reloading towers only count down and skip the rest of their turn.
      if ( tower.frozen > 0 ) {
         --tower.frozen;
         return;
      }

      if ( tower.reload > 0 ) {
         --tower.reload;
         return;
      }

      Hero hero = this.world.hero;
      // Towers inside a type-2 hero's area do nothing while its skill runs.
      if ( hero != null && hero.heroType == 2 && hero.skillTime > 0 && hero.sprite.collidesWith( tower, false ) ) {
         // the level 2 hero's fog: towers in it cannot fire
         return;
      }

      // Distances are measured from the left edge of the tower's cell.
      GameObject target = this.nearestTarget( col * 40, row, tower.attackRange );
      if ( target == null ) {
         // The idle frames are set only when the tower enters phase 1, so the animation is not
         // restarted every frame.
         if ( tower.phase != 1 ) {
            tower.phase = 1;
            tower.setFrameSequence( GameWorld.towerIdleFrames );
         }
         return;
      }

      // Integer frames between shots: attackSpeed 4 gives 10 frames.
      tower.reload = 40 / tower.attackSpeed;
      tower.phase = 2;
      int damage = tower.damage;
      boolean slows = false;
      if ( target instanceof Soldier ) {
         int level = ((Soldier)target).level;
         // Kind 59 triples its damage against level-3 soldiers; kind 61 doubles it and slows
         // against level-5 ones.
         if ( tower.kind == 59 && level == 3 ) {
            damage *= 3;
         } else if ( tower.kind == 61 && level == 5 ) {
            damage *= 2;
            slows = true;
         }
      }

      // Range 0 is a melee tower that hits at once; others launch a shot.
      if ( tower.attackRange == 0 ) {
         tower.setFrameSequence( GameWorld.towerAttackFrames );
         this.hit( target, damage, slows );
      } else {
         if ( this.shotImage == null ) {
            int[] pixels = new int[36];
            for( int i = 0; i < 36; ++i ) {
               pixels[i] = 0xFFFFE040;
            }

            this.shotImage = Image.createRGBImage( pixels, 6, 6, false );
         }

         tower.setFrameSequence( GameWorld.towerFireFrames );
         Projectile shot = new Projectile( this.shotImage, 6, 6 );
         shot.target = target;
         shot.damage = damage;
         shot.slows = slows;
         // The shot starts at the right edge of the tower's cell, 17 px below its top.
         shot.setPosition( col * 40 + 40, row * 40 + 17 );
         tower.projectile = shot;
         this.launch( shot );
      }
   }

   /**
    * The nearest live enemy in the row within range of x; range 0 is the enemy in x's cell.
    */
   private GameObject nearestTarget ( int x, int row, int range ) {
      GameObject best = null;
      int bestDistance = 0;
      for( int i = GameWorld.soldierStart; i <= GameWorld.soldierEnd; ++i ) {
         GameObject enemy = this.enemy( i );
         if ( enemy != null && this.targetable( enemy ) && enemy.getY() / 40 == row ) {
            int distance = Math.abs( enemy.getX() - x );
            // Range 0 takes an enemy under 40 px away; otherwise distance <= range counts. With x
            // 80, an enemy at 110 (30 px) is in reach at range 0. Strict < keeps the first of
            // equally near enemies.
            if ( (range == 0 ? distance < 40 : distance <= range) && (best == null || distance < bestDistance) ) {
               best = enemy;
               bestDistance = distance;
            }
         }
      }

      return best;
   }

   /**
    * A soldier at 0 life plays deathFrames and pays its reward; the hero's death sets heroDead.
    * The hero uses its skill once, when its life first falls to half.
    */
   private void hit ( GameObject target, int damage, boolean slows ) {
      // A dying target takes no more hits, so its reward is paid once.
      if ( target.state == 3 ) {
         return;
      }

      target.hp -= damage;
      if ( slows ) {
         target.slow = SLOW_FRAMES;
      }

      Hero hero = this.world.hero;
      // hp > 0 means a blow that kills the hero at once does not trigger the skill; skillUsed
      // limits it to one use.
      if ( target == hero && !hero.skillUsed && hero.heroType < 8 && hero.hp > 0 && hero.hp <= hero.maxHp() / 2 ) {
         this.heroSkill( hero );
      }

      if ( target.hp <= 0 ) {
         target.hp = 0;
         target.state = 3;
         // The dying counter equals the death animation's length, so moveUnit removes the unit
         // when the animation ends.
         target.dying = GameWorld.deathFrames.length;
         target.setFrameSequence( GameWorld.deathFrames );
         if ( target == hero ) {
            GameWorld.heroDead = true;
            GameWorld.addReward( target.reward, false );
         } else {
            GameWorld.addReward( target.reward, true );
         }
      }
   }

   private void launch ( Projectile shot ) {
      GameWorld.effects.addElement( shot );
      // A projectile goes both into effects, which moveEffects walks, and into the layers at index
      // 1 for drawing.
      GameWorld.layers.insert( shot, 1 );
   }

   private void dropEffect ( Projectile shot ) {
      shot.setVisible( false );
      GameWorld.effects.removeElement( shot );
      GameWorld.layers.remove( shot );
   }

   /**
    * Shots fly 8 px a frame to their target and hit it; a bomb then plays its explosion.
    */
   private void moveEffects () {
      // The list is walked backwards because dropEffect removes elements during the loop; indices
      // not yet visited stay valid.
      for( int i = GameWorld.effects.size() - 1; i >= 0; --i ) {
         Projectile shot = (Projectile)GameWorld.effects.elementAt( i );
         shot.nextFrame();
         Sprite target = shot.target;
         if ( shot.state == 2 ) {
            if ( --shot.dying <= 0 ) {
               this.dropEffect( shot );
            }
         } else if ( target instanceof Tower ? GameWorld.towers[target.getX() / 40][target.getY() / 40] != target : ((GameObject)target).state == 3 ) {
            this.dropEffect( shot );
         } else {
            // The shot aims at the target's centre and hits within 8 px on both axes. Otherwise it
            // steps at most 8 px per axis: dx 20, dy -3 moves 8, -3.
            int dx = target.getX() + target.getWidth() / 2 - shot.getX();
            int dy = target.getY() + target.getHeight() / 2 - shot.getY();
            if ( Math.abs( dx ) <= 8 && Math.abs( dy ) <= 8 ) {
               if ( target instanceof Tower ) {
                  // Bombs hurt towers and stay to play their explosion as state 2; shots hit units
                  // and vanish.
                  this.hurtTower( (Tower)target, shot.damage, false );
                  shot.state = 2;
                  shot.dying = GameWorld.soldierExplodeFrames.length;
                  shot.setFrameSequence( GameWorld.soldierExplodeFrames );
               } else {
                  this.hit( (GameObject)target, shot.damage, shot.slows );
                  this.dropEffect( shot );
               }
            } else {
               shot.move( Math.max( -8, Math.min( 8, dx ) ), Math.max( -8, Math.min( 8, dy ) ) );
            }
         }
      }
   }

   /**
    * The enemy hero's skill, as paint case 30 tells it. Its area (hero.sprite) is around the hero,
    * for level 5 around the tower nearest to it.
    */
   private void heroSkill ( Hero hero ) {
      hero.skillUsed = true;
      hero.skillTime = HERO_SKILL_FRAMES;
      GameWorld.skillReady = false;
      // The area sprite is created once and reused.
      if ( hero.sprite == null ) {
         hero.createSprite();
         GameWorld.layers.insert( hero.sprite, 1 );
      }

      Sprite centre = hero;
      int heroRow = hero.getY() / 40;
      int col;
      int row;
      // A type-5 hero centres on the tower nearest by x plus y distance. Empty cells take the
      // value best and never win, and with no towers the centre stays on the hero.
      if ( hero.heroType == 5 ) {
         int best = Integer.MAX_VALUE;
         for( col = 0; col < 6; ++col ) {
            for ( row = 0; row < 6; ++row ) {
               Tower tower = GameWorld.towers[col][row];
               int distance = tower == null ? best : Math.abs( tower.getX() - hero.getX() ) + Math.abs( tower.getY() - hero.getY() );
               if ( distance < best ) {
                  best = distance;
                  centre = tower;
               }
            }
         }
      }

      // The area's corner is set 60 px left of and above the centre's middle.
      hero.sprite.setPosition( centre.getX() + centre.getWidth() / 2 - 60, centre.getY() + centre.getHeight() / 2 - 60 );
      hero.sprite.setVisible( true );
      for( col = 0; col < 6; ++col ) {
         for ( row = 0; row < 6; ++row ) {
            Tower tower = GameWorld.towers[col][row];
            if ( tower != null ) {
               // Type 3 freezes the towers in columns 2 to 5. Type 5 deals 400 magic and type 6
               // 300 magic to towers in the area. Type 7 deals 300 magic to towers within one row
               // of the hero.
               switch( hero.heroType ) {
                  case 3:
                     if ( col >= 2 ) {
                        tower.frozen = HERO_SKILL_FRAMES;
                     }
                     break;
                  case 5:
                     if ( hero.sprite.collidesWith( tower, false ) ) {
                        this.hurtTower( tower, 400, true );
                     }
                     break;
                  case 6:
                     if ( hero.sprite.collidesWith( tower, false ) ) {
                        this.hurtTower( tower, 300, true );
                     }
                     break;
                  case 7:
                     if ( Math.abs( row - heroRow ) <= 1 ) {
                        this.hurtTower( tower, 300, true );
                     }
               }
            }
         }
      }
   }

   /**
    * The stop frames stay until moveUnit's frozen countdown ends and walk() replaces them.
    */
   private void freeze ( GameObject enemy, int frames ) {
      enemy.frozen = frames;
      enemy.setFrameSequence( GameWorld.stopFrames );
   }

   /**
    * Casts the active skill of the tower at col, row (60, 62, 69, 70), as drawTowerDetail tells
    * it, or sets buildError 6 while it cools down. The staff (equipment 5) gives the bracketed
    * values.
    */
   public final void castSkill ( int col, int row ) {
      Tower tower = GameWorld.towers[col][row];
      if ( tower.skillCooldown > 0 ) {
         GameWorld.buildError = 6;
         return;
      }

      boolean staff = tower.hasEquip( 5 );
      Hero hero = this.world.hero;
      if ( tower.kind == 60 || tower.kind == 62 ) {
         // one target: 60 the nearest in its row, 62 the foremost on the field, the hero first
         GameObject target = tower.kind == 60 ? this.nearestTarget( col * 40, row, 480 ) : null;
         // Kind 62 scans from soldierEnd down, so the hero is tried first, and stops at the first
         // targetable enemy.
         for( int i = GameWorld.soldierEnd; i >= GameWorld.soldierStart && tower.kind == 62 && target == null; --i ) {
            GameObject enemy = this.enemy( i );
            if ( enemy != null && this.targetable( enemy ) ) {
               target = enemy;
            }
         }

         if ( target == null ) {
            return;
         } else if ( tower.kind == 60 ) {
            this.hit( target, staff ? 2000 : 1000, false );
         } else {
            // Frozen frames: the hero 38 (about 3 s at 80 ms), 63 with the staff; soldiers 75, 100
            // with the staff.
            this.freeze( target, target == hero ? (staff ? 63 : 38) : (staff ? 100 : 75) );
         }
      } else {
         // Kind 70 freezes and hits every targetable enemy; any other kind here hits for 500 each
         // targetable enemy in its own row.
         for( int i = GameWorld.soldierStart; i <= GameWorld.soldierEnd; ++i ) {
            GameObject enemy = this.enemy( i );
            if ( enemy != null && this.targetable( enemy ) && tower.kind == 70 ) {
               this.freeze( enemy, enemy == hero ? (staff ? 63 : 38) : (staff ? 88 : 63) );
               this.hit( enemy, staff ? 1000 : 500, false );
            } else if ( enemy != null && this.targetable( enemy ) && enemy.getY() / 40 == row ) {
               this.hit( enemy, 500, false );
            }
         }
      }

      tower.setFrameSequence( GameWorld.towerHitFrames );
      // The cooldown starts even when no enemy was hit in the loop; only kinds 60 and 62 return
      // early when they find no target.
      this.startSkillTimer( col, row, tower.skillCooldownFrames() );
   }

   /**
    * The refresher (equipment 4) makes every skill on the field ready, then cools down itself.
    */
   public final void refresh ( int col, int row, int slot ) {
      // Only the refresher's own cooldown blocks it; towers still cooling their skills are reset.
      if ( GameWorld.towers[col][row].refreshCooldown > 0 ) {
         GameWorld.buildError = 6;
         return;
      }

      for( int c = 0; c < 6; ++c ) {
         for ( int r = 0; r < 6; ++r ) {
            Tower tower = GameWorld.towers[c][r];
            if ( tower != null ) {
               // With skillCooldown 0, each running skill Cooldown task cancels itself at its next
               // step.
               tower.skillCooldown = 0;
               tower.skillFrame = Tower.SKILL_READY_FRAME;
            }
         }
      }

      this.startEquipTimer( col, row, 4, slot );
   }

   /**
    * Shows what is left of the refresher's cooldown of the tower under the cursor.
    */
   public final void paint ( Graphics g ) {
      Tower tower = GameWorld.towers[this.world.cursorCol][this.world.cursorRow];
      if ( tower != null && tower.refreshCooldown > 0 ) {
         g.setColor( 255, 0, 0 );
         // Steps of 80 ms turned into whole seconds: 1500 shows 120.
         g.drawString( "刷新球冷却:" + tower.refreshCooldown * 80 / 1000 + "秒", 120, 238, 33 );
      }
   }

   public final void startSkillTimer ( int col, int row, int cooldown ) {
      Tower tower = GameWorld.towers[col][row];
      // skillTime keeps the full length so Cooldown can draw progress: halfway through, skillFrame
      // is half of SKILL_READY_FRAME.
      tower.skillTime = cooldown;
      tower.skillCooldown = cooldown;
      tower.skillFrame = 0;
      // The first step comes 80 ms later, then one every 80 ms.
      timer.schedule( new Cooldown( tower, false ), 80, 80 );
   }

   /**
    * Only the refresher has a cooldown: 160 s, 120 s with the staff.
    */
   public final void startEquipTimer ( int col, int row, int equip, int slot ) {
      if ( equip == 4 ) {
         Tower tower = GameWorld.towers[col][row];
         // 2000 steps of 80 ms are 160 s, and 1500 are 120 s.
         tower.refreshCooldown = tower.hasEquip( 5 ) ? 1500 : 2000;
         timer.schedule( new Cooldown( tower, true ), 80, 80 );
      }
   }

   /**
    * Builds the kind on the cell, in place of the tower that stands there.
    */
   public final Tower placeTower ( int col, int row, int kind ) {
      // The old tower leaves the layers, and the grid and towerKinds are set together, so their
      // views of the cell agree.
      if ( GameWorld.towers[col][row] != null ) {
         GameWorld.layers.remove( GameWorld.towers[col][row] );
      }

      Tower tower = this.world.createTower( kind );
      tower.setKind( kind );
      tower.setPosition( col * 40, row * 40 );
      tower.setFrameSequence( GameWorld.towerIdleFrames );
      GameWorld.layers.append( tower );
      GameWorld.towers[col][row] = tower;
      GameWorld.towerKinds[col][row] = kind;
      return tower;
   }

   private static final class Cooldown extends TimerTask {
      private final Tower tower;
      private final boolean refresher;

      Cooldown ( Tower tower, boolean refresher ) {
         this.tower = tower;
         this.refresher = refresher;
      }

      public void run () {
         synchronized ( GameWorld.lock ) {
            Tower tower = this.tower;
            // While play is held the step is skipped, so cooldowns do not run during menus.
            if ( GameCanvas.quitRequested ) {
               return;
            }

            if ( this.refresher ) {
               if ( tower.refreshCooldown > 0 ) {
                  --tower.refreshCooldown;
               }

               if ( tower.refreshCooldown == 0 ) {
                  // The task stops itself when the count reaches 0.
                  this.cancel();
               }
            } else {
               if ( tower.skillCooldown > 0 ) {
                  --tower.skillCooldown;
               }

               tower.skillFrame = Tower.SKILL_READY_FRAME - Tower.SKILL_READY_FRAME * tower.skillCooldown / tower.skillTime;
               if ( tower.skillCooldown == 0 ) {
                  this.cancel();
               }
            }
         }
      }
   }
}
