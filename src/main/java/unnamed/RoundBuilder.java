package unnamed;

import java.io.DataInputStream;

/**
 * Builds the tables of a round from its resource entry (ids 5133 upward): u8 darts, u8 balloons
 * to pop, u8 cell count, then per cell u8 column, u8 row and u8 kind (a letter, 'a' being balloon
 * sprite 0). The grid has COLUMNS columns and eight rows of Cell.SIZE pixels.
 */
public class RoundBuilder {
   static final int COLUMNS = 14;
   /**
    * Top-left corner of cell (0, 0), the bottom-left cell. The grid is centred across the screen
    * and ends 48 pixels above the bottom edge, leaving room for the two HUD lines.
    */
   public static int originX;
   public static int originY;

   public RoundBuilder() {
      // The shift applies to the whole difference: a width of 480 and a cell size of 30 give (480
      // - 420) >> 1 = 30.
      originX = BloonsCanvas.landscapeWidth - COLUMNS * Cell.SIZE >> 1;
      // One cell more is taken off because the origin is the top edge of the bottom row.
      originY = BloonsCanvas.landscapeHeight - 48 - Cell.SIZE;
   }

   /**
    * Index 0 is this round and index 1 is the next.
    */
   public Table[] buildRound(int roundNumber, BloonsCanvas game) {
      Table[] tables = new Table[2];
      for(int i = 0; i < 2; ++i) {
         tables[i] = this.readRound(roundNumber + i, game);
      }

      return tables;
   }

   private Table readRound(int roundId, BloonsCanvas game) {
      Table table = new Table();
      // Rounds are numbered from 1: entry 5133 is round 1, 5134 round 2.
      table.setTitle(game.getStringAt(29) + (roundId - 5133 + 1));
      try {
         DataInputStream in = ResourceLoader.openStream(roundId);
         table.setDarts(in.readUnsignedByte());
         table.setPopsNeeded(in.readUnsignedByte());
         int count = in.readUnsignedByte();
         for(int i = 0; i < count; ++i) {
            int column = in.readUnsignedByte();
            int row = in.readUnsignedByte();
            // The kind byte becomes a char, so 'a' (97) stands for sprite 0.
            table.addCell(new Cell(column, row, (char)in.readUnsignedByte()));
         }

         in.close();
      } catch (Exception e) {
      }

      // The result panel of the last round waits for this many pops.
      table.setResultPops(table.getPopsNeeded());
      return table;
   }
}
