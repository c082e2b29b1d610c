/*
 * Shows a long snackbar with a permission prompt and a settings button. Tapping the button opens
 * the app's permission settings. When the context is a BaseActivity, the tap also records the
 * permission name on it with setmPermissionRequest and sends an analytics event.
 */
package com.ralsadex.usercare.business.action;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.util.PermissionSettingsUtils;

public class SnackbarHelper {
    public static void showPermissionSnackbar(View parent, final String permission, final Context context) {
        // Any exception from resource lookup, Snackbar.make or show is dropped, so the caller
        // continues with no prompt; the click handler runs later, outside this try.
        try {
            Snackbar.make(parent, context.getResources().getText(R.string.permission_prompt), Snackbar.LENGTH_LONG)
                    .setAction(context.getResources().getText(R.string.menu_setting), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PermissionSettingsUtils.openAppPermissionSettings(context);
                            if (context instanceof BaseActivity) {
                                BaseActivity baseActivity = (BaseActivity) context;
                                NLog.e("SnackbarHelper", permission.toString());
                                baseActivity.setmPermissionRequest(permission.toString());

                                // The tracker may be absent, so the event is sent only when
                                // mEasyTracker is set.
                                if (baseActivity.mEasyTracker != null) {
                                    baseActivity.mEasyTracker.send(MapBuilder
                                            .createEvent("界面点击",     // Event category (required)
                                                    "同意权限",  // Event action (required)
                                                    "同意权限",   // Event label
                                                    null)            // Event value
                                            .build());
                                }
                            }
                        }
                    }).show();
        } catch (Exception e) {
            //忽略显示失败。
        }
    }
}
