package com.ralsadex.library.common.utils;

import android.util.Log;

/**
 * Debug log of the library, written only while {@link #DEBUG} is set.
 */
public class Logger {

    public static boolean DEBUG = false;

    private static final String TAG = "Logger";

    public static void d(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
