/*
 * A progress dialog that, on the Back key, calls the optional OnFinish callback and reports the
 * key as handled. Other keys go to the ProgressDialog handling.
 */
package com.ralsadex.library.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

public class UserProgressDialog extends ProgressDialog {
    private OnFinish mOnFinish;

    public UserProgressDialog(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean f = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Tracking marks this down event so the platform can recognise the matching Back
            // key-up.
            event.startTracking();
            if (mOnFinish != null) {
                mOnFinish.onFinish();
            }
            f = true;
        } else {
            f = super.onKeyDown(keyCode, event);
        }
        return f;
    }

    public interface OnFinish {
        public void onFinish();
    }

    public void setOnFinish(OnFinish onFinish) {
        this.mOnFinish = onFinish;
    }
}
