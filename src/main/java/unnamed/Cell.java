package unnamed;

/**
 * One balloon of a round, at a column and row of the round's grid. Cells are Cell.SIZE pixels
 * square; row 0 is the bottom row, where the thrower stands in column 0, and rows count upward.
 * A popped cell stays in its table and no longer paints itself.
 */
public class Cell {
   static final int SIZE = 32;
   public int column;
   public int row;
   /**
    * Top-left corner of the cell relative to RoundBuilder.originX and originY.
    */
   public int offsetX;
   public int offsetY;
   char kind;
   boolean popped;

   public Cell(int column, int row, char kind) {
      this.column = column;
      this.row = row;
      this.kind = kind;
      this.offsetX = column * SIZE;
      // Rows count upward but screen y grows downward, so row 2 sits 64 pixels above the origin.
      this.offsetY = -row * SIZE;
   }

   int centerX() {
      // Column 1 has its centre at originX + 48.
      return RoundBuilder.originX + this.offsetX + (SIZE >> 1);
   }

   int centerY() {
      return RoundBuilder.originY + this.offsetY + (SIZE >> 1);
   }

   /**
    * Draws the balloon centred in the cell; kind 'a' is balloon sprite 0.
    */
   public void paint(Graphics g) {
      // Kinds outside the sprite range draw nothing.
      int index = this.kind - 'a';
      if(!this.popped && index >= 0 && index < RoundMenu.bloonSprites.length) {
         Sprite balloon = RoundMenu.bloonSprites[index];
         // The subtraction binds before the shift, so a 20-wide balloon sits 6 pixels in.
         balloon.paint(g, RoundBuilder.originX + this.offsetX + (SIZE - balloon.width >> 1), RoundBuilder.originY + this.offsetY + (SIZE - balloon.height >> 1), 0);
      }
   }
}
