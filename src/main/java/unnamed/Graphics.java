package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * MIDP-style drawing on the Bitmap of an Image. A Graphics comes from Image.getGraphics, with
 * its origin at 0,0 and the whole image as clip.
 */
public class Graphics {

    private final Canvas canvas;
    private final Paint paint = new Paint();
    private final Rect src = new Rect();
    private final Rect dst = new Rect();
    private final RectF bounds = new RectF();
    private int translateX;
    private int translateY;
    /**
     * The save count that holds the current clip; restoring to it drops clip and translation.
     */
    private int clipSave;

    Graphics(Bitmap bitmap) {
        canvas = new Canvas(bitmap);
        // This save is taken before any clip, so restoring to it gives back the unclipped,
        // untranslated canvas.
        clipSave = canvas.save();
        // New Paints anti-alias; MIDP drawing does not.
        paint.setAntiAlias(false);
    }

    /**
     * Takes 0xRRGGBB; the alpha is always 0xFF.
     */
    public void setColor(int rgb) {
        // The OR forces the alpha to 0xFF even if the caller passes alpha bits.
        paint.setColor(0xFF000000 | rgb);
    }

    public void setColor(int red, int green, int blue) {
        // Components outside 0-255 spill into their neighbours.
        setColor(red << 16 | green << 8 | blue);
    }

    /**
     * Translations add up.
     */
    public void translate(int dx, int dy) {
        translateX += dx;
        translateY += dy;
        // The sum is kept because setClip has to translate again after restoring.
        canvas.translate(dx, dy);
    }

    /**
     * Replaces the clip with a rectangle given relative to the translation. Region.Op.REPLACE
     * throws on API 28+, so the canvas goes back to its state without a clip, clips and
     * translates again.
     */
    public void setClip(int x, int y, int width, int height) {
        canvas.restoreToCount(clipSave);
        clipSave = canvas.save();
        // restoreToCount also dropped the translation.
        canvas.translate(translateX, translateY);
        canvas.clipRect(x, y, x + width, y + height);
    }

    public void fillRect(int x, int y, int width, int height) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    /**
     * The outline covers width + 1 by height + 1 pixels.
     */
    public void drawRect(int x, int y, int width, int height) {
        // drawRect(0, 0, 10, 5) fills an outline 11 by 6 pixels.
        fillRect(x, y, width + 1, 1);
        fillRect(x, y + height, width + 1, 1);
        fillRect(x, y, 1, height + 1);
        fillRect(x + width, y, 1, height + 1);
    }

    /**
     * Both end points are drawn: a hairline leaves out the one further along its major axis.
     */
    public void drawLine(int x1, int y1, int x2, int y2) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(x1, y1, x2, y2, paint);
        canvas.drawPoint(x1, y1, paint);
        canvas.drawPoint(x2, y2, paint);
    }

    /**
     * The arcs are diameters.
     */
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        paint.setStyle(Paint.Style.FILL);
        bounds.set(x, y, x + width, y + height);
        // An arc of 10 becomes a corner radius of 5.
        canvas.drawRoundRect(bounds, arcWidth / 2f, arcHeight / 2f, paint);
    }

    /**
     * Draws a region of the image with a MIDP transform: bit 4 swaps the axes, bit 2 mirrors X
     * and bit 1 mirrors Y (the mirrors act on the region before the swap), so 5 turns it 90
     * degrees clockwise. The anchor applies to the transformed size.
     */
    public void drawRegion(Image image, int srcX, int srcY, int width, int height, int transform,
            int x, int y, int anchor) {
        boolean swap = (transform & 4) != 0;
        canvas.save();
        // A swapped 10-by-20 region is anchored as 20 wide and 10 high.
        canvas.translate(anchorX(x, swap ? height : width, anchor), anchorY(y, swap ? width : height, anchor));
        if (swap) {
            // Rotating 90 degrees and then flipping y maps (x, y) to (y, x), which swaps the axes.
            canvas.rotate(90);
            canvas.scale(1, -1);
        }
        if ((transform & 2) != 0) {
            // The translate keeps the mirrored region at 0 to width, because x becomes width - x.
            canvas.translate(width, 0);
            canvas.scale(-1, 1);
        }
        if ((transform & 1) != 0) {
            canvas.translate(0, height);
            canvas.scale(1, -1);
        }
        // The Rect form draws pixel for pixel, without density scaling.
        src.set(srcX, srcY, srcX + width, srcY + height);
        dst.set(0, 0, width, height);
        canvas.drawBitmap(image.getBitmap(), src, dst, null);
        canvas.restore();
    }

    /**
     * The left edge of something width wide placed at x by a MIDP anchor: HCENTER (1) or RIGHT
     * (8); otherwise x is the left edge.
     */
    static int anchorX(int x, int width, int anchor) {
        if ((anchor & 1) != 0) {
            // The division rounds toward zero, so a width of 5 centred at 10 starts at 8.
            return x - width / 2;
        }
        return (anchor & 8) != 0 ? x - width : x;
    }

    /**
     * The top edge of something height high placed at y by a MIDP anchor: VCENTER (2) or BOTTOM
     * (32); otherwise y is the top edge.
     */
    static int anchorY(int y, int height, int anchor) {
        if ((anchor & 2) != 0) {
            return y - height / 2;
        }
        return (anchor & 32) != 0 ? y - height : y;
    }
}
