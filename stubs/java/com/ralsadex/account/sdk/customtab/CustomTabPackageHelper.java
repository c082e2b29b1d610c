/*
 * Stand-in for the account sign-in SDK's Custom Tabs helpers (not served by any registry): the
 * members that the SDK's CustomTabSession uses.
 */
package com.ralsadex.account.sdk.customtab;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * Finds the browser that serves Custom Tabs.
 */
public class CustomTabPackageHelper {

    private static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";

    /**
     * @return the first browser package with a Custom Tabs service, or null
     */
    public static String getPackageNameToUse(Context context) {
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        List<ResolveInfo> browsers = context.getPackageManager().queryIntentActivities(browse, 0);
        for (ResolveInfo info : browsers) {
            Intent service = new Intent(ACTION_CUSTOM_TABS_CONNECTION).setPackage(info.activityInfo.packageName);
            if (context.getPackageManager().resolveService(service, 0) != null) {
                return info.activityInfo.packageName;
            }
        }
        return null;
    }
}
