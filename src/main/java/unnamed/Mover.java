package unnamed;

public class Mover {

    /**
     * 180 in 16:16 fixed point.
     */
    static final int halfTurn = FixedMath.fromInt(180);
    static final int ONE = FixedMath.fromInt(1);

    int x;
    int y;
    /**
     * heading, speed and turnRate are 16:16 fixed-point values starting at zero.
     */
    int heading = FixedMath.fromInt(0);
    int speed = FixedMath.fromInt(0);
    int turnRate = FixedMath.fromInt(0);

    public Mover(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Moves distance along the heading, in degrees with 0 to the right and 90 down the screen,
     * then turns by turnRate.
     */
    void advance(int distance) {
        int angle = FixedMath.div(FixedMath.mul(heading, FixedMath.pi), halfTurn);
        x += FixedMath.mul(distance, FixedMath.cos(angle));
        y += FixedMath.mul(distance, FixedMath.sin(angle));
        heading += turnRate;
    }
}
