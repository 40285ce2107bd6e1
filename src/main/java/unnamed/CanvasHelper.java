package unnamed;

/**
 * Measures and draws text in a bitmap font: a Sprite[] whose glyph i is char 32 + i, drawn at
 * the pen position and advanced by its width. A char without a glyph is skipped, and no font
 * (null) measures 0 and draws nothing.
 */
public class CanvasHelper {

    private Sprite[] font;

    /**
     * Selects the font.
     */
    public void setFont(Sprite[] sprites) {
        font = sprites;
    }

    /**
     * The line height: every glyph of a font has it.
     */
    public int getHeight() {
        // Reads glyph 0, so a font must have at least one glyph.
        return font == null ? 0 : font[0].height;
    }

    /**
     * Measuring and drawing use the same advances, so there is nothing to switch.
     */
    public void setMeasuringMode(boolean measuring) {
    }

    public int measureWidth(String text, int start, int end) {
        int width = 0;
        for (int i = start; i < end; i++) {
            Sprite glyph = glyph(text.charAt(i));
            if (glyph != null) {
                width += glyph.width;
            }
        }
        return width;
    }

    public int substringWidth(String text, int start, int end) {
        // Same as measureWidth: start is inclusive and end exclusive.
        return measureWidth(text, start, end);
    }

    /**
     * Draws text at x, y placed by a MIDP anchor: HCENTER (1) or RIGHT (8), VCENTER (2) or
     * BOTTOM (32); otherwise x, y is the top left.
     */
    public void drawText(Graphics g, String text, int x, int y, int anchor) {
        // The whole width is measured first because HCENTER and RIGHT shift the start by it, and
        // the pen then advances glyph by glyph.
        x = Graphics.anchorX(x, measureWidth(text, 0, text.length()), anchor);
        y = Graphics.anchorY(y, getHeight(), anchor);
        for (int i = 0; i < text.length(); i++) {
            Sprite glyph = glyph(text.charAt(i));
            if (glyph != null) {
                glyph.paint(g, x, y, 0);
                x += glyph.width;
            }
        }
    }

    private Sprite glyph(char c) {
        int index = c - 32;
        // Chars below 32 give a negative index and are skipped along with chars past the font, so
        // 'A' (65) is glyph 33.
        return font != null && index >= 0 && index < font.length ? font[index] : null;
    }

    /**
     * Starts the player of the given channel of the canvas's sound manager.
     */
    public void playSound(int channel) {
        SoundManager sound = GameCanvas.instance.soundManager;
        // Without a sound manager nothing plays.
        if (sound != null) {
            sound.startChannel(0, channel);
        }
    }
}
