/*
 * Stores and reads typed values in the private preferences file framework_prefs. Every load and
 * save reopens that file by name through one helper. Saves use apply(), which updates the
 * in-memory values at once and writes to disk in the background.
 */
package com.ralsadex.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The framework's own preferences file, kept apart from PreferenceUtils' "usercenter" file.
 * Saving a null string removes the key.
 */
public class PrefsUtils {

    private static final String PREFS_NAME = "framework_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the value, or null when the key is missing
     */
    public static String loadPrefString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    /**
     * The default is returned only when the key is absent. A key saved with an empty string
     * returns that empty string, not def.
     */
    public static String loadPrefString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    /**
     * SharedPreferences throws ClassCastException when a key holds another type, so each key must
     * keep the one type it was first saved with.
     */
    public static boolean loadPrefBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static int loadPrefInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static long loadPrefLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static void savePrefString(Context context, String key, String value) {
        // With the key removed, a later loadPrefString(context, key, def) returns def and the
        // one-argument form returns null.
        if (value == null) {
            prefs(context).edit().remove(key).apply();
        } else {
            prefs(context).edit().putString(key, value).apply();
        }
    }

    public static void savePrefBoolean(Context context, String key, boolean value) {
        // Each save opens its own editor, so saving two keys means two separate apply() calls.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void savePrefInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void savePrefLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
