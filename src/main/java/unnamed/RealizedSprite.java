package unnamed;

/**
 * A copy of a Sprite that keeps its own frame.
 */
public class RealizedSprite extends Sprite {

    RealizedSprite(Sprite sprite) {
        sprite.copyTo(this);
        sprite.copySource(this);
        sprite.copyImage(this);
    }

    @Override
    public boolean isRealized() {
        return true;
    }

    @Override
    public void setFrame(int frame) {
        // Narrowed to short: a frame above 32767 wraps to a negative value.
        this.frame = (short) frame;
    }
}
