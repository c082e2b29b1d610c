/*
 * Single shared instance that reads and writes strings in the private preferences file share_data.
 * It reaches the file through the process-wide GlobalContext, so callers need no Context.
 */
package com.ralsadex.library.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralsadex.library.common.context.GlobalContext;

/**
 * Shared string data of the app (the cache utilities' save times, among others).
 */
public class ActivityHelper {

    private static final ActivityHelper instance = new ActivityHelper();

    public static ActivityHelper getInstance() {
        return instance;
    }

    /**
     * GlobalContext.getInstance() is null until the Application's onCreate has run, so every
     * method here needs that to have happened first.
     */
    private SharedPreferences prefs() {
        return GlobalContext.getInstance().getSharedPreferences("share_data", Context.MODE_PRIVATE);
    }

    public String getShareData(String key, String def) {
        return prefs().getString(key, def);
    }

    public void putShareData(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
