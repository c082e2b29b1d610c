package com.ralsadex.library.common.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.ralsadex.library.common.context.GlobalContext;

/**
 * The app's plain progress dialog and toast. The last dialog created is kept, so the no-argument
 * {@link #dismissNormalProgressDialog()} closes it.
 */
public class ViewUtils {

    private static ProgressDialog normalDialog;

    /**
     * Builds a progress dialog with the message, without showing it.
     */
    public static ProgressDialog createNormalProgressDialog(Context context, String message) {
        return createNormalProgressDialog(context, message, true);
    }

    public static ProgressDialog createNormalProgressDialog(Context context, String message, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        normalDialog = dialog;
        return dialog;
    }

    /**
     * Closes the last dialog built by createNormalProgressDialog; a window already gone is ignored.
     */
    public static void dismissNormalProgressDialog() {
        if (normalDialog != null) {
            try {
                normalDialog.dismiss();
            } catch (Exception e) {
                // the owner's window is gone
            }
            normalDialog = null;
        }
    }

    public static void showMessage(String message) {
        Toast.makeText(GlobalContext.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(int resId) {
        showMessage(GlobalContext.getInstance().getString(resId));
    }
}
