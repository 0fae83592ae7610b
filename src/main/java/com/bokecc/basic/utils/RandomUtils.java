package com.bokecc.basic.utils;

import java.util.Random;

public class RandomUtils {

    private static final Random RANDOM = new Random();

    /** A random int from 0 to max, both included. */
    public static int randomInt(int max) {
        return max <= 0 ? 0 : RANDOM.nextInt(max + 1);
    }
}
