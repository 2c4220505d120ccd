/*
 * Keeps one timestamp shared by every caller in the app. Every call records the time, even one
 * that is judged a repeat.
 */
package com.mitabex.skyridercurise.tools;

import android.os.SystemClock;

/**
 * Guards taps against repeats.
 */
public class BufChangeHex {
    private static long lastClickTime = 0;

    /**
     * True when the last call was less than ms ago.
     */
    public static synchronized boolean isFastDoubleClick(long ms) {
        long now = SystemClock.elapsedRealtime();
        long sinceLast = now - lastClickTime;
        lastClickTime = now;
        // The first call compares against 0, so its gap is the whole time since boot and it is a
        // repeat only for a larger ms.
        return sinceLast >= 0 && sinceLast < ms;
    }
}
