/*
 * Returns uniformly random integers from an inclusive range, using one shared Random.
 */
package com.prilaren.nineties.util;

import java.util.Random;

public class RandomUtil {

    private static final Random random = new Random();

    public static int randomInRange(int left, int right) {
        // Reversed bounds are accepted: (5, 2) behaves like (2, 5).
        if (right < left)  {
            int tmp = right;
            right = left;
            left = tmp;
        }

        // The range is inclusive. For 2..5 the interval is 4, so nextInt yields 0..3 and the
        // result is 2..5.
        int interval = right - left + 1;
        return random.nextInt(interval) + left;
    }
}
