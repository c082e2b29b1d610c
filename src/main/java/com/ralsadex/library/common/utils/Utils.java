package com.ralsadex.library.common.utils;

import android.app.Activity;
import android.view.View;

/**
 * Window helpers.
 */
public class Utils {

    /**
     * Hides the navigation bar in immersive mode, or shows it again.
     */
    public static void hideNavigation(Activity activity, boolean hide) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(hide
                ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                : View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
