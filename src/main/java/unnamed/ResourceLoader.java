package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Static access to the game's resource archive (/res/raw/rpN.rp). An id is chunk << 10 | entry.
 */
public final class ResourceLoader {

    /**
     * One archive for the whole process; flush and release drop its current chunk.
     */
    private static final RpResourceLoader archive = new RpResourceLoader();

    private ResourceLoader() {
    }

    /**
     * Reads a sprite set: u16 id of its PNG entry, u16 count, then per sprite the 10 shorts of
     * Sprite.setAttributes. The sprites share the PNG's image.
     */
    public static Sprite[] loadSprites(int id) {
        try {
            DataInputStream in = archive.openStream(id);
            int imageId = in.readUnsignedShort();
            Sprite[] sprites = new Sprite[in.readUnsignedShort()];
            // One buffer serves every sprite, so setAttributes must take what it needs before the
            // next sprite's reads overwrite it.
            short[] attributes = new short[10];
            for (int i = 0; i < sprites.length; i++) {
                for (int j = 0; j < attributes.length; j++) {
                    attributes[j] = in.readShort();
                }
                sprites[i] = new Sprite();
                sprites[i].setAttributes(attributes);
            }
            in.close();
            // Done after the entry's stream is closed; the PNG is entry imageId, opened on its
            // own.
            Sprite.setImage(sprites, imageId, null);
            return sprites;
        } catch (IOException ex) {
            // Any read failure, a short entry included, becomes an unchecked exception carrying
            // only the text of ex, not ex as its cause.
            throw new RuntimeException("" + ex);
        }
    }

    /**
     * Reads an animation: u16 n, n frame words (i32), n frame flags (u8), u16 n, n durations
     * (u16), u16 n, n animation words (i32).
     */
    public static AnimationData loadAnimation(int id) {
        try {
            DataInputStream in = archive.openStream(id);
            AnimationData animation = new AnimationData();
            animation.frames = new int[in.readUnsignedShort()];
            for (int i = 0; i < animation.frames.length; i++) {
                animation.frames[i] = in.readInt();
            }
            // One flag byte per frame: the count is the frame count, not read from the entry.
            animation.frameFlags = new byte[animation.frames.length];
            in.readFully(animation.frameFlags);
            animation.durations = new int[in.readUnsignedShort()];
            for (int i = 0; i < animation.durations.length; i++) {
                // Unsigned 16-bit, so a duration runs from 0 to 65535.
                animation.durations[i] = in.readUnsignedShort();
            }
            animation.animations = new int[in.readUnsignedShort()];
            for (int i = 0; i < animation.animations.length; i++) {
                animation.animations[i] = in.readInt();
            }
            in.close();
            return animation;
        } catch (IOException ex) {
            throw new RuntimeException("" + ex);
        }
    }

    public static Image loadImage(int id, byte[] key) {
        return archive.loadImage(id, key);
    }

    public static Image createImage(byte[] data, int offset, int length) {
        return Image.createImage(data, offset, length);
    }

    public static DataInputStream openStream(int id) {
        return archive.openStream(id);
    }

    public static DataInputStream openStream(byte[] data, int offset, int length) {
        // Reads length bytes of data from offset; the archive is not involved.
        return new DataInputStream(new ByteArrayInputStream(data, offset, length));
    }

    public static int getSize(int id) {
        return archive.getSize(id);
    }

    /**
     * Ends a load batch: drops the archive's current chunk; the next load reads it again.
     */
    public static void flush() {
        archive.reset();
    }

    /**
     * Memory hook of the archive; the VM's collector frees what is dropped.
     */
    public static void freeMemory() {
    }

    /**
     * At shutdown the archive's chunk is all there is to drop.
     */
    public static void release() {
        flush();
    }

    /**
     * The shipped images are plain: the bytes stay as they are.
     */
    public static void xorBlock(byte[] data, int offset, byte[] key) {
    }
}
