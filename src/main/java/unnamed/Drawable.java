package unnamed;

/**
 * Base of Sprite and AnimatedSprite. Each method is written on another; a subclass overrides the
 * ones it draws with.
 */
public class Drawable {

    public void paint(Graphics g) {
        paint(g, 0, 0, 0);
    }

    /**
     * A subclass must override this or shift, or the two call each other until the stack
     * overflows.
     */
    public void paint(Graphics g, int x, int y, int transform) {
        shift(g, x, y, transform);
    }

    public void shift(Graphics g, int dx, int dy, int transform) {
        paint(g, dx, dy, transform);
    }
}
