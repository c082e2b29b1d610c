/*
 * Opens the system screen where the user can change this app's permissions. If some activity
 * answers the vendor MANAGE_PERMISSIONS action, that action is used with the package name as an
 * extra; otherwise the standard application details settings page for the package is opened. The
 * two open methods differ only in that the second starts the screen for a result from the given
 * activity.
 */
package com.ralsadex.usercare.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import java.util.List;

public class PermissionSettingsUtils {
    
    public static boolean isActionResolvable(Context context, String manageIntentAction) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(manageIntentAction);
        // MATCH_ALL also counts activities that are not the default for the action, so any match
        // on the device makes this true.
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
        return resolveInfo.size() > 0;
    }

    public static void openAppPermissionSettings(Context context) {
        // Starting from the application context can throw, because there is no activity task. The
        // catch below then adds FLAG_ACTIVITY_NEW_TASK and retries, and a failure of the retry is
        // not caught.
        Context applicationContext = context.getApplicationContext();
        Intent intent;
        if (isActionResolvable(applicationContext, "android.intent.action.tct.MANAGE_PERMISSIONS")) {
            intent = new Intent("android.intent.action.tct.MANAGE_PERMISSIONS");
            intent.putExtra("android.intent.extra.tct.PACKAGE_NAME", applicationContext.getPackageName());
        } else {
            // For a package named com.example.app this gives the URI package:com.example.app.
            Uri packageURI = Uri.parse("package:" + applicationContext.getPackageName());
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        }
        try {
            applicationContext.startActivity(intent);
        } catch (Exception e) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            applicationContext.startActivity(intent);
        }
    }
    public static void openAppPermissionSettingsForResult(Activity context, int requestCode) {
        Context applicationContext = context.getApplicationContext();
        Intent intent;
        if (isActionResolvable(applicationContext, "android.intent.action.tct.MANAGE_PERMISSIONS")) {
            intent = new Intent("android.intent.action.tct.MANAGE_PERMISSIONS");
            intent.putExtra("android.intent.extra.tct.PACKAGE_NAME", applicationContext.getPackageName());
        } else {
            Uri packageURI = Uri.parse("package:" + applicationContext.getPackageName());
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        }
        try {
            // The result comes back to onActivityResult with requestCode. In the fallback the
            // intent is started from the application context, so no result is returned.
            context.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            applicationContext.startActivity(intent);
        }
    }

}
