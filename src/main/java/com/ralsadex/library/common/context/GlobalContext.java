package com.ralsadex.library.common.context;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.ralsadex.library.common.settings.SettingUtility;

/**
 * Base Application of the framework. It keeps the process-wide instance that the library and the
 * app reach statically, and loads the app's settings when the process starts.
 */
public class GlobalContext extends Application {

    private static GlobalContext instance;

    private Handler mainThreadHandler;

    public static GlobalContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SettingUtility.load(this);
        mainThreadHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * A handler on the main looper, for work that must run on the UI thread.
     */
    public Handler getMainThreadHandler() {
        return mainThreadHandler;
    }
}
