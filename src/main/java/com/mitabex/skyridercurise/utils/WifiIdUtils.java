/*
 * Looks up the drone's resolution number in a fixed table of pairs.
 */
package com.mitabex.skyridercurise.utils;

/**
 * Maps the resolution number that the drone reports to the fake resolution type used for
 * captures and recordings: 480 -> 1 (640x480), 720 -> 3 (1280x720), 1080 -> 4 (1920x1080),
 * 2048 -> 5 (2048x1080), 1280 -> 6 (1280x720); any other number -> 0 (the frame's own size).
 */
public class WifiIdUtils {
    private static final int[][] RESOLUTION_TYPES = {
            {480, 1}, {720, 3}, {1080, 4}, {2048, 5}, {1280, 6}
    };

    public static int getFakeResolution(int resolutionNumber) {
        // Linear search over five pairs. Each number appears once, so order does not matter; 360
        // or a negative number falls through to 0.
        for (int[] entry : RESOLUTION_TYPES) {
            if (entry[0] == resolutionNumber) return entry[1];
        }
        return 0;
    }
}
