package unnamed;

/**
 * Drawing mode of the text boxes: GameScreen.drawTextBox paints the backdrop behind a box without
 * an icon while mode is 0. Nothing sets another mode.
 */
public class Overlay {
   /**
    * Static, so one value applies to every text box.
    */
   public static int mode = 0;
}
