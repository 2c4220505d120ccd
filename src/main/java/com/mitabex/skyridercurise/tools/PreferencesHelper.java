/*
 * Keeps all of the app's preferences in one private file, so every reader and writer must go
 * through getSharedPreferences to see the same values.
 */
package com.mitabex.skyridercurise.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file.
 */
public class PreferencesHelper {
    private static final String PREFERENCES_NAME = "skyrider_preferences";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void putBooleanValue(Context context, String key, boolean value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after sees the new value.
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
