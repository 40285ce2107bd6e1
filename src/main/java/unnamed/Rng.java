package unnamed;

import java.util.Random;

public final class Rng {

    private static final Random random = new Random();

    private Rng() {
    }

    /**
     * Returns a number from 0 to bound - 1.
     */
    public static int next(int bound) {
        // bound must be positive; zero or a negative bound throws IllegalArgumentException.
        return random.nextInt(bound);
    }
}
