/*
 * Builds a byte snapshot of the game and moves it between memory and a record store: save() writes
 * the level, counters, hero and skill flags, money, life pool and every tower cell into the
 * snapshot; write() stores that snapshot as record 1; load() reads record 1 back in the same field
 * order and places each tower again through the ticker. The order of the fields in save() and
 * load() must stay identical, since neither writes any tags or lengths. Record 2 separately holds
 * one byte, a count that reads as -2 when it is absent.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import Dota.GameWorld;

/**
 * save() keeps a copy of the game in memory at each half and level end; write() puts that copy
 * into the record store (the menu's 保存游戏); load() reads it back into the world and keeps it as
 * that copy.
 */
public final class SaveLoader {
   private static final String STORE = "DotaSave";
   private static final int GAME_RECORD = 1;
   private static final int SMS_RECORD = 2;
   private final GameWorld world;
   /**
    * Null until save() or a load() that finds a record has run.
    */
   private byte[] snapshot;

   private SaveLoader ( GameWorld world ) {
      this.world = world;
   }

   public static SaveLoader create ( GameWorld world ) {
      return new SaveLoader( world );
   }

   public final void save () {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream( bytes );
      try {
         out.writeInt( GameWorld.currentLevel );
         out.writeInt( GameWorld.preNumbers[0] );
         out.writeInt( GameWorld.afterNumbers[0] );
         out.writeBoolean( GameWorld.heroDead );
         // Instance fields of the world go between the static ones, and load() must read them back
         // at the same positions.
         out.writeBoolean( this.world.levelNeedsStart );
         out.writeBoolean( this.world.inLaterHalf );
         out.writeBoolean( GameWorld.skillReady );
         out.writeInt( GameWorld.money );
         out.writeInt( GameWorld.player.life );
         out.writeInt( GameWorld.player.level );
         // Walks the 36 cells column by column; a cell writes its kind, then three equipment ints
         // only when the kind is non-zero. Empty slots hold -1, so a tower with just equip1 = 2
         // writes 2, -1, -1.
         for( int col = 0; col < 6; ++col ) {
            for ( int row = 0; row < 6; ++row ) {
               Tower tower = GameWorld.towers[col][row];
               out.writeInt( GameWorld.towerKinds[col][row] );
               if ( GameWorld.towerKinds[col][row] != 0 ) {
                  out.writeInt( tower.equip1 );
                  out.writeInt( tower.equip2 );
                  out.writeInt( tower.equip3 );
               }
            }
         }
      } catch ( IOException e ) {
         e.printStackTrace();
      }

      // Replaces the memory copy even when an IOException cut the stream short.
      this.snapshot = bytes.toByteArray();
      System.out.println( "存档内存" );
   }

   public final void write () {
      writeRecord( GAME_RECORD, this.snapshot );
   }

   public final void load () {
      byte[] data = readRecord( GAME_RECORD );
      if ( data == null ) {
         return;
      }

      // The loaded bytes become the memory copy, so a later write() stores them again unless
      // save() runs first.
      this.snapshot = data;
      DataInputStream in = new DataInputStream( new ByteArrayInputStream( data ) );
      try {
         GameWorld.currentLevel = in.readInt();
         GameWorld.preNumbers[0] = in.readInt();
         GameWorld.afterNumbers[0] = in.readInt();
         GameWorld.heroDead = in.readBoolean();
         this.world.levelNeedsStart = in.readBoolean();
         this.world.inLaterHalf = in.readBoolean();
         GameWorld.skillReady = in.readBoolean();
         GameWorld.money = in.readInt();
         GameWorld.player.life = in.readInt();
         GameWorld.player.level = in.readInt();
         for( int col = 0; col < 6; ++col ) {
            for ( int row = 0; row < 6; ++row ) {
               int kind = in.readInt();
               if ( kind != 0 ) {
                  // Kind 0 cells have no equipment ints, which keeps the reads aligned with what
                  // save() wrote.
                  Tower tower = this.world.ticker.placeTower( col, row, kind );
                  for( int slot = 0; slot < 3; ++slot ) {
                     int item = in.readInt();
                     // Skipping -1 and calling addEquip fills the first free slot and re-adds each
                     // item's numbers to the tower, e.g. item 2 adds 1000 life.
                     if ( item != -1 ) {
                        tower.addEquip( item );
                     }
                  }
               }
            }
         }
      } catch ( IOException e ) {
         e.printStackTrace();
      }
   }

   public static boolean hasSave () {
      return readRecord( GAME_RECORD ) != null;
   }

   public static int loadSmsCount () {
      byte[] data = readRecord( SMS_RECORD );
      // The first byte is signed, so counts above 127 read back negative.
      return data == null ? -2 : data[0];
   }

   public static void storeSmsCount ( int count ) {
      writeRecord( SMS_RECORD, new byte[]{ (byte)count } );
   }

   /**
    * An empty or missing record reads as null.
    */
   private static byte[] readRecord ( int id ) {
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore( STORE, false );
         // A record id exists only if it is below getNextRecordID, so an id not yet added reads as
         // null without an exception.
         return id < store.getNextRecordID() ? store.getRecord( id ) : null;
      } catch ( RecordStoreException e ) {
         return null;
      } finally {
         // Runs after the return value is computed, so the store is closed on every path.
         close( store );
      }
   }

   private static void writeRecord ( int id, byte[] data ) {
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore( STORE, true );
         // Pads the store with empty records until the id exists. Storing the count into a new
         // store adds record 1 (empty) and record 2, then sets record 2; hasSave() still answers
         // false because record 1 is empty.
         while ( store.getNextRecordID() <= id ) {
            store.addRecord( null, 0, 0 );
         }

         store.setRecord( id, data, 0, data.length );
      } catch ( RecordStoreException e ) {
         e.printStackTrace();
      } finally {
         close( store );
      }
   }

   private static void close ( RecordStore store ) {
      if ( store != null ) {
         try {
            store.closeRecordStore();
         } catch ( RecordStoreException e ) {
            e.printStackTrace();
         }
      }
   }
}
