/*
 * Stand-in for gcm.jar, the GCM client library (not served by any registry). The client side does
 * its real work on the device: the receiver hands GCM intents to the app's GCMBaseIntentService,
 * which dispatches registrations, errors and messages. Google's push server is what is stood in
 * for: register() makes the registration id here and delivers it through the same intent path.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Registers the device with GCM and keeps its registration id.
 */
public final class GCMRegistrar {

    private static final String PREFS = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /**
     * Asks GCM for a registration id for the senders; the answer arrives as a registration
     * intent for the app's GCM service.
     */
    public static void register(Context context, String... senderIds) {
        // the push server's part: it issues a registration id and sends it to the app
        Intent callback = new Intent(GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        callback.setPackage(context.getPackageName());
        callback.putExtra(GCMConstants.EXTRA_REGISTRATION_ID,
                "APA91b" + UUID.randomUUID().toString().replace("-", ""));
        context.sendBroadcast(callback);
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    static void setRegistrationId(Context context, String registrationId) {
        prefs(context).edit().putString(PROPERTY_REG_ID, registrationId).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
