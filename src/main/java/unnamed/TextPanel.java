package unnamed;

import java.util.Vector;

/**
 * The text box of the front end and of the round dialogs. It wraps a text with the canvas's
 * bitmap text font (GameScreen.fonts) and paints a window of its lines, scrolled by scrollY.
 */
public class TextPanel {
   /**
    * scroll moves the text only while this is set (the default); the help and about texts set it.
    */
   public static boolean scrollEnabled = true;
   /** Centres each line on the widest one; show sets it, the help and about texts clear it. */
   public static boolean centered = true;
   public Layout layout;
   /**
    * Pixel offset of the text: 0 shows the first line, and each line scrolled down subtracts
    * lineHeight.
    */
   public int scrollY;
   public int lineHeight;
   public int visibleLines;
   /** The panel paints its text only while showing is set and hiding is not; rewind sets both. */
   public boolean showing;
   public boolean hiding;
   /** Set by the canvas while a drag is on the scroll strip; rewind clears it. */
   public boolean scrolling;
   private int panelWidth;
   private BloonsCanvas canvas;

   public TextPanel(BloonsCanvas canvas) {
      this.canvas = canvas;
      this.layout = new Layout();
   }

   /**
    * Wraps string stringId to width pixels. speed is the callers' fadeSpeed; the text is shown
    * whole at once.
    */
   public void show(int stringId, int width, int speed) {
      // Static: this turns centring back on for every panel, not just this one.
      centered = true;
      this.wrap(this.canvas.getStringAt(stringId), width);
   }

   /**
    * Wraps text to two thirds of the screen width, with lines visible lines in the window that
    * drawContent paints.
    */
   public void setText(String text, int lines) {
      // Two thirds of the width, with the shift before the division: 480 gives 960 / 3 = 320.
      this.wrap(text, (BloonsCanvas.landscapeWidth << 1) / 3);
      this.visibleLines = lines;
   }

   public int getPanelWidth() {
      return this.panelWidth;
   }

   /**
    * Paints at most lines lines from scrollY, centred vertically on y, inside the clip (x, y - h /
    * 2, w, h); x is the left edge of the widest line. The callers pass style 4 or 5, which does
    * not change the text. The callers reset the clip afterwards.
    */
   public void draw(Graphics g, int x, int y, int w, int h, int style, int lines) {
      // Kept even when nothing is painted, so scroll uses the window last asked for.
      this.visibleLines = lines;
      if (!this.showing || this.hiding) {
         return;
      }

      this.canvas.setFont(this.canvas.gameScreen.fonts);
      int shown = Math.min(lines, this.layout.getLineCount());
      // Half the shown lines go above y: three lines of 12 pixels around y = 100 start at 82.
      int top = y - (shown * this.lineHeight >> 1);
      g.setClip(x, y - (h >> 1), w, h);

      for(int i = 0; i < this.layout.getLineCount(); ++i) {
         // scrollY is zero or negative, so lines scrolled past come out above top and the test
         // below skips them.
         int lineY = top + this.scrollY + i * this.lineHeight;
         // Only the lines inside the window are drawn.
         if (lineY >= top && lineY < top + shown * this.lineHeight) {
            int lineX = x;
            if (centered) {
               // The shift halves the difference: a 60-pixel line in a 100-pixel panel moves right
               // by 20.
               lineX += this.panelWidth - this.canvas.getTextWidth(this.layout.lines[i]) >> 1;
            }

            this.canvas.drawText(g, this.layout.lines[i], lineX, lineY, this.canvas.regionAnchor);
         }
      }

   }

   /**
    * Paints the window of visibleLines lines in the middle of the screen (the help and about
    * frame).
    */
   public void drawContent(Graphics g) {
      this.draw(g, BloonsCanvas.halfWidth - (this.panelWidth >> 1), BloonsCanvas.halfHeight, this.panelWidth, this.visibleLines * this.lineHeight, 0, this.visibleLines);
   }

   /**
    * Moves the text one line, towards its start when up, between the first line and the last full
    * window. A text that fits its window does not move.
    */
   public void scroll(boolean up) {
      if (scrollEnabled) {
         // Ten lines with four visible at 12 pixels give last = -72, so scrollY stays within -72
         // to 0.
         int last = -this.lineHeight * Math.max(0, this.layout.getLineCount() - this.visibleLines);
         this.scrollY += up ? this.lineHeight : -this.lineHeight;
         this.scrollY = Math.max(last, Math.min(0, this.scrollY));
      }

   }

   /**
    * Back to the first line, and draw paints again.
    */
   public void rewind() {
      this.scrollY = 0;
      this.scrolling = false;
      this.showing = true;
      this.hiding = false;
   }

   /**
    * Breaks text at its newlines and wraps each paragraph at spaces so a line is at most width
    * pixels wide; a single word wider than that keeps a line of its own.
    */
   private void wrap(String text, int width) {
      // The font must be set before lineHeight and every width below are measured.
      this.canvas.setFont(this.canvas.gameScreen.fonts);
      this.lineHeight = this.canvas.getFontHeight();
      Vector<String> lines = new Vector<String>();
      // split drops trailing empty strings, so newlines at the end add no lines; blank lines
      // inside stay, and an empty text gives one empty line.
      String[] paragraphs = text.split("\n");

      for(int p = 0; p < paragraphs.length; ++p) {
         // Repeated spaces give empty words, and each still adds a space when joined.
         String[] words = paragraphs[p].split(" ");
         // The first word starts the line even when it is wider than width.
         String line = words[0];

         for(int i = 1; i < words.length; ++i) {
            if (this.canvas.getTextWidth(line + " " + words[i]) > width) {
               lines.addElement(line);
               line = words[i];
            } else {
               line = line + " " + words[i];
            }
         }

         lines.addElement(line);
      }

      this.layout.lines = new String[lines.size()];
      lines.copyInto(this.layout.lines);
      // The panel is as wide as its widest wrapped line, which can be less than width.
      this.panelWidth = 0;

      for(int i = 0; i < this.layout.lines.length; ++i) {
         this.panelWidth = Math.max(this.panelWidth, this.canvas.getTextWidth(this.layout.lines[i]));
      }

   }

   /**
    * The wrapped lines of the panel.
    */
   public static class Layout {
      String[] lines = new String[0];

      public int getLineCount() {
         return this.lines.length;
      }
   }
}
