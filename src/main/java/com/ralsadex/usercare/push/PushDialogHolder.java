/*
 * Static holder of push dialog state; dismissDialog clears the reference, so a repeated call does
 * nothing.
 */
package com.ralsadex.usercare.push;

import android.app.Dialog;

public class PushDialogHolder {
    public static boolean dialogShown = false;
    private static Dialog dialog;

    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
