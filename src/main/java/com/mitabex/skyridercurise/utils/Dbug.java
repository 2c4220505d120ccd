/*
 * Forwards tag and message unchanged to android.util.Log at error and info level.
 */
package com.mitabex.skyridercurise.utils;

import android.util.Log;

/**
 * Log shortcuts.
 */
public class Dbug {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
