/*
 * Stand-in for gcm.jar, the GCM client library (not served by any registry). The client side does
 * its real work on the device: the receiver hands GCM intents to the app's GCMBaseIntentService,
 * which dispatches registrations, errors and messages. Google's push server is what is stood in
 * for: register() makes the registration id here and delivers it through the same intent path.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

/**
 * Hands the GCM intents it receives to the app's {@link GCMBaseIntentService}.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String service = getGCMIntentServiceClassName(context);
        if (service == null) {
            return;
        }
        Intent work = new Intent(intent);
        work.setComponent(new ComponentName(context.getPackageName(), service));
        context.startService(work);
        setResult(-1, null, null);
    }

    /**
     * @return the app's service that extends GCMBaseIntentService, as its manifest declares it
     */
    protected String getGCMIntentServiceClassName(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services != null) {
                for (ServiceInfo service : info.services) {
                    Class<?> cls = Class.forName(service.name, false, context.getClassLoader());
                    if (GCMBaseIntentService.class.isAssignableFrom(cls)) {
                        return service.name;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            // no such service
        }
        return null;
    }
}
