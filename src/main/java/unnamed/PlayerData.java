package unnamed;

/**
 * The life pool (生命之泉): its life is what soldiers' blasts lower. Its level sets the
 * maximum and the blast multiplier.
 */
public final class PlayerData {
   /**
    * Indexed by level 1 to 4; entry 0 is never a valid level.
    */
   private static final int[] MAXIMUM = { 0, 3000, 5000, 8000, 10000 };
   private static final int[] BLAST = { 0, 4, 3, 2, 1 };
   public int life;
   public int level;
   public int maximum;
   /** A soldier's blast costs its remaining life times this. */
   public int blast;
   /** Frames in which nothing lowers the life. */
   public int invincible;

   public PlayerData ( int level ) {
      this.level = level;
      this.reset();
   }

   public void setLevel ( int level ) {
      this.level = level;
      this.maximum = MAXIMUM[level];
      // At level 1, a soldier blasting with 50 life left costs 200.
      this.blast = BLAST[level];
   }

   public void reset () {
      this.setLevel( this.level );
      this.life = this.maximum;
      this.invincible = 0;
   }

   /**
    * Ignored while invincible is nonzero; life may fall below zero.
    */
   public void hurt ( int amount ) {
      if ( this.invincible == 0 ) {
         this.life -= amount;
      }
   }
}
