package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An image over an Android Bitmap. A zero width or height makes Bitmap.createBitmap throw.
 */
public class Image {

    private final Bitmap bitmap;

    private Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static Image createImage(int width, int height) {
        return createImage(width, height, Bitmap.Config.ARGB_8888);
    }

    public static Image createImage(int width, int height, Bitmap.Config config) {
        // createImage(width, height) passes ARGB_8888.
        return new Image(Bitmap.createBitmap(width, height, config));
    }

    /**
     * Decodes a PNG (or any format BitmapFactory reads) from part of an array.
     */
    public static Image createImage(byte[] data, int offset, int length) {
        // decodeByteArray returns null for data it cannot decode.
        return new Image(BitmapFactory.decodeByteArray(data, offset, length));
    }

    /**
     * Without processAlpha every pixel is opaque.
     */
    public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
        int[] pixels = rgb;
        if (!processAlpha) {
            // The opaque pixels go into a new array, so the caller's array is left unchanged. rgb
            // must hold at least width * height entries.
            pixels = new int[width * height];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = 0xFF000000 | rgb[i];
            }
        }
        // With processAlpha the caller's array is used as given.
        return new Image(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
    }

    /**
     * Each call gives a new Graphics, with its origin at 0,0 and the whole image as clip.
     */
    public Graphics getGraphics() {
        // Translation and clip set on one Graphics do not carry over to the next.
        return new Graphics(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }
}
