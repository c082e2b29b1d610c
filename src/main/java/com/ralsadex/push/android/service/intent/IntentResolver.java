/*
 * Turns an implicit service Intent into an explicit one when exactly one installed service matches
 * it, by copying the intent and setting that service's package and class as its component.
 */
package com.ralsadex.push.android.service.intent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public final class IntentResolver {

    public static Intent resolveExplicitIntent(Context context, Intent implicitIntent) {
        Intent messageIntent = implicitIntent;
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(messageIntent, 0);
        // With no match, several matches or a null result, the same intent object passed in is
        // returned unchanged, so the caller may still get an implicit intent.
        if (resolveInfo != null && resolveInfo.size() == 1) {
            ResolveInfo serviceInfo = resolveInfo.get(0);
            String packageName = serviceInfo.serviceInfo.packageName;
            String className = serviceInfo.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);
            Intent explicitIntent = new Intent(messageIntent);

            explicitIntent.setComponent(component);
            messageIntent = explicitIntent;

        }
        return messageIntent;
    }
}
