/*
 * Stand-in for Google Analytics v3 (the EasyTracker library is not served by any registry, and the
 * service behind it is shut down): it builds the hits as the app asks and logs them instead of
 * sending them.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * The app's tracker: activityStart sends a screen view of the activity; send logs a hit.
 */
public class EasyTracker {

    private static final String TAG = "EasyTracker";

    private static EasyTracker instance;

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        send(MapBuilder.createAppView().set(Fields.SCREEN_NAME, activity.getClass().getName()).build());
    }

    public void activityStop(Activity activity) {
    }

    public void send(Map<String, String> params) {
        Log.d(TAG, "hit " + params);
    }
}
