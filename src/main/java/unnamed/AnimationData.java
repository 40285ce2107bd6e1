package unnamed;

/**
 * The tracks of an animation, read by AnimatedSprite, and the sprites its frame ids name.
 */
public class AnimationData {

    /**
     * Frame id in bits 22-31, x offset in bits 12-21, y offset in bits 2-11, interpolation in
     * bits 0-1.
     */
    int[] frames;
    /**
     * Bits 0-5 index durations, bits 6-7 hold the phase.
     */
    byte[] frameFlags;
    /**
     * Frame durations in milliseconds.
     */
    int[] durations;
    /**
     * Segments in bits 0-9, signed loop count in bits 10-15, base frame index in bits 16-31.
     */
    int[] animations;
    private Sprite[] sprites;

    public void setSprites(Sprite[] sprites) {
        // The array is kept as given, not copied, so later changes to its entries show up in
        // drawing.
        this.sprites = sprites;
    }

    public void drawFrame(Graphics g, int frameId, int x, int y, int transform) {
        // frameId indexes the sprites set by setSprites, which must be called first.
        sprites[frameId].paint(g, x, y, transform);
    }

    /**
     * Fills rect with the offset and size of the frame's sprite: x, y, width, height.
     */
    public void fillFrame(int frameId, int transform, int[] rect) {
        // rect must hold at least four entries.
        Sprite sprite = sprites[frameId];
        rect[0] = sprite.getOffsetX(transform);
        rect[1] = sprite.getOffsetY(transform);
        rect[2] = sprite.getTransformedWidth(transform);
        rect[3] = sprite.getTransformedHeight(transform);
    }
}
