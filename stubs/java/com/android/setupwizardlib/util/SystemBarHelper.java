/*
 * Stand-in for AOSP's setupwizardlib (no Maven coordinate exists): plain pieces that let the
 * e-card wizard steps run.
 */
package com.android.setupwizardlib.util;

import android.app.Dialog;
import android.view.View;
import android.view.Window;

/**
 * Hides the system bars of a setup-wizard window.
 */
public class SystemBarHelper {

    private static final int HIDE_FLAGS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static void hideSystemBars(Window window) {
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | HIDE_FLAGS);
    }

    public static void hideSystemBars(Dialog dialog) {
        if (dialog.getWindow() != null) {
            hideSystemBars(dialog.getWindow());
        }
    }
}
