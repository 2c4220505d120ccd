/*
 * Formats times with fixed US digits.
 */
package com.mitabex.skyridercurise.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts for file names and the recording timer.
 */
public class TimeFormater {
    /**
     * For file names, without spaces or colons, e.g. 20261215_223000.
     */
    public static String formatYMD_HMS(long timeMillis) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. The default
        // time zone applies.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(timeMillis));
    }

    /**
     * Elapsed recording time, e.g. 65 -> 00:01:05.
     */
    public static String showRecordingTimeFormat(int seconds) {
        // Hours are not wrapped: 3725 gives 01:02:05 and 360000 gives 100:00:00.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
