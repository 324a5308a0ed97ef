package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A tower on the field, or one of the four sprites of the bottom bar. setKind gives it the life,
 * damage, attack speed, range and magic resistance that GameWorld.drawTowerDetail shows for its
 * kind (53 to 70), and its passive skill.
 */
public class Tower extends Sprite {
   /** Life, damage, attack speed, range and magic resistance of the kinds 53 to 70. */
   private static final int[][] STATS = {
      { 300, 13, 2, 160, 0 }, { 600, 22, 4, 160, 0 }, { 1200, 40, 8, 180, 0 }, { 2000, 55, 12, 220, 25 },
      { 250, 10, 1, 180, 10 }, { 500, 20, 2, 180, 15 }, { 900, 65, 4, 140, 25 }, { 1500, 140, 4, 130, 35 },
      { 1000, 35, 6, 160, 25 }, { 1600, 80, 6, 140, 35 }, { 700, 35, 4, 0, 0 }, { 1300, 55, 12, 0, 0 },
      { 2000, 85, 15, 0, 0 }, { 3500, 180, 20, 0, 55 }, { 500, 19, 2, 0, 10 }, { 800, 30, 3, 0, 20 },
      { 1300, 55, 5, 0, 25 }, { 2000, 120, 8, 160, 35 } };
   /** The shop's equipment 0 to 7. */
   public static final int[] EQUIP_PRICES = { 800, 1000, 2000, 2500, 2000, 2000, 2500, 500 };
   /** The last of skillloading.png's frames: the skill is ready. */
   public static final int SKILL_READY_FRAME = 7;
   /** One level of attack speed, as armour and butterfly give it. */
   private static final int SPEED_LEVEL = 2;
   public int kind;
   public int hp;
   public int damage;
   public int attackSpeed;
   public int attackRange;
   public int magicResist;
   /** Subtracted from each blow of a soldier, a hero or a bomb. */
   public int defence;
   public int equip1 = -1;
   public int equip2 = -1;
   public int equip3 = -1;
   public int skillFrame;
   /** 1 idle, 2 attacking. */
   public int phase = 1;
   public boolean hasSkill;
   public Projectile projectile;
   public int reload;
   public int frozen;
   /** Frames until the active skill is ready, and its whole cooldown. */
   public int skillCooldown;
   public int skillTime;
   /** Frames until the refresher can be used again. */
   public int refreshCooldown;

   public Tower ( Image image, int frameWidth, int frameHeight ) {
      super( image, frameWidth, frameHeight );
   }

   public final void setKind ( int kind ) {
      // Row kind - 53; kinds outside 53 to 70 throw. Kind 63 gets row 10: life 700, damage 35,
      // speed 4.
      int[] stats = STATS[kind - 53];
      this.kind = kind;
      this.hp = stats[0];
      this.damage = stats[1];
      this.attackSpeed = stats[2];
      this.attackRange = stats[3];
      this.magicResist = stats[4];
      // Only these four kinds have an active skill; it starts ready.
      this.hasSkill = kind == 60 || kind == 62 || kind == 69 || kind == 70;
      this.skillFrame = SKILL_READY_FRAME;
      // Passive skills add to the table's numbers.
      switch( kind ) {
         case 55:
            this.defence = 10;
            break;
         case 56:
            this.damage += 45;
            break;
         case 65:
            this.hp += 500;
            this.defence = 5;
            break;
         case 66:
            this.magicResist += 40;
      }
   }

   public final boolean isHero () {
      // These five kinds count as heroes.
      return this.kind == 56 || this.kind == 60 || this.kind == 62 || this.kind == 66 || this.kind == 70;
   }

   public final boolean hasEquip ( int item ) {
      return this.equip1 == item || this.equip2 == item || this.equip3 == item;
   }

   public final boolean equipFull () {
      return this.equip1 != -1 && this.equip2 != -1 && this.equip3 != -1;
   }

   public final int equipAt ( int slot ) {
      // Slots are 1 to 3; any other value gives the third slot.
      return slot == 1 ? this.equip1 : slot == 2 ? this.equip2 : this.equip3;
   }

   /**
    * Puts the item into the first free slot and adds its numbers.
    */
   public final void addEquip ( int item ) {
      // Expects a free slot, as equipFull reports; with all three full, the third item is replaced
      // and the old item's numbers stay.
      if ( this.equip1 == -1 ) {
         this.equip1 = item;
      } else if ( this.equip2 == -1 ) {
         this.equip2 = item;
      } else {
         this.equip3 = item;
      }

      switch( item ) {
         case 0:
            this.magicResist += 30;
            break;
         case 1:
            this.hp += 300;
            break;
         case 2:
            this.hp += 1000;
            break;
         case 3:
            this.defence += 20;
            this.attackSpeed += SPEED_LEVEL;
            break;
         case 4:
            this.hp += 200;
            this.damage += 40;
            break;
         case 5:
            this.hp += 500;
            break;
         case 6:
            this.damage += 60;
            this.attackSpeed += SPEED_LEVEL;
            break;
         case 7:
            this.damage += 200;
      }
   }

   /**
    * The active skill's cooldown in frames, shorter with the staff (equipment 5).
    */
   public final int skillCooldownFrames () {
      // Kind 60 drops from 1500 to 1125 frames with the staff; kinds without a listed cooldown,
      // including 69, always take 750.
      boolean staff = this.hasEquip( 5 );
      switch( this.kind ) {
         case 60:
            return staff ? 1125 : 1500;
         case 62:
            return staff ? 750 : 1000;
         case 70:
            return staff ? 875 : 1250;
         default:
            return 750;
      }
   }
}
