/*
 * Static helpers that draw uniform random numbers from one shared java.util.Random.
 */
package com.ixvolix.mediadownloader.util.random;

import java.util.Random;

public class RandomUtil {

    private final static Random random = new Random();

    public static float randomFloat(float max) {
        // Result lies in [0, max).
        return random.nextFloat() * max;
    }

    /**
     * Result lies in [min, max); equal bounds return min without drawing.
     */
    public static float randomFloatInRange(final float min, final float max) {
        if (min == max) {
            return min;
        } else {
            return min + (max - min) * random.nextFloat();
        }
    }

    /**
     * max is exclusive: min 2 and max 5 give 2, 3 or 4. A max below min makes nextInt throw
     * IllegalArgumentException.
     */
    public static int randomIntInRange(final int min, final int max) {
        if (min == max) {
            return min;
        } else {
            return min + random.nextInt(max - min);
        }
    }

    public static boolean randomBoolean() {
        return random.nextBoolean();
    }

}
