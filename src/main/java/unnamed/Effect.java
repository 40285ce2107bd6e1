package unnamed;

/**
 * A background decoration that now and then drifts across the backdrop, drawn with a sprite of
 * RoundMenu.uiSprites once those are loaded. It moves with a Mover whose position is in pixels,
 * heading in degrees (Mover.halfTurn is 180), speed in pixels and turnRate in degrees per frame,
 * all in 16:16 fixed point.
 */
public class Effect {

    /**
     * How far off screen a drift starts, in pixels; twice as far it ends.
     */
    private static final int MARGIN = 64;

    private Mover mover;
    private boolean active;
    private int spriteIndex;

    public boolean isActive() {
        return active;
    }

    /**
     * Starts a drift from the left or the right edge at a random height in the upper half.
     */
    public void spawn() {
        boolean fromLeft = Rng.next(2) == 0;
        mover = new Mover(FixedMath.fromInt(fromLeft ? -MARGIN : BloonsCanvas.landscapeWidth + MARGIN),
                FixedMath.fromInt(Rng.next((BloonsCanvas.landscapeHeight >> 1) + 1)));
        // The heading points into the screen from the edge the drift starts at.
        mover.heading = fromLeft ? 0 : Mover.halfTurn;
        mover.speed = Mover.ONE + Rng.next(Mover.ONE);
        // ONE >> 4 is 1/16 of a degree per frame; the sign picks the turn direction.
        mover.turnRate = (Rng.next(2) == 0 ? Mover.ONE : -Mover.ONE) >> 4;
        Sprite[] sprites = RoundMenu.uiSprites;
        spriteIndex = sprites != null && sprites.length > 0 ? Rng.next(sprites.length) : 0;
        active = true;
    }

    public void update() {
        // spawn must run first, as the mover is created there.
        mover.advance(mover.speed);
        int x = FixedMath.floor(mover.x);
        int y = FixedMath.floor(mover.y);
        // The bound is twice the start margin, so a drift that starts 64 pixels off screen is not
        // ended on its first frame.
        if (x < -2 * MARGIN || x > BloonsCanvas.landscapeWidth + 2 * MARGIN
                || y < -2 * MARGIN || y > BloonsCanvas.landscapeHeight + 2 * MARGIN) {
            active = false;
        }
    }

    public void draw(Graphics g) {
        Sprite[] sprites = RoundMenu.uiSprites;
        // uiSprites may be null or shorter than at spawn, and then nothing is drawn.
        if (active && sprites != null && spriteIndex < sprites.length) {
            sprites[spriteIndex].paint(g, FixedMath.floor(mover.x), FixedMath.floor(mover.y), 0);
        }
    }
}
