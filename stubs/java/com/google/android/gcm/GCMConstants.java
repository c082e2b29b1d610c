/*
 * Stand-in for gcm.jar, the GCM client library (not served by any registry). The client side does
 * its real work on the device: the receiver hands GCM intents to the app's GCMBaseIntentService,
 * which dispatches registrations, errors and messages. Google's push server is what is stood in
 * for: register() makes the registration id here and delivers it through the same intent path.
 */
package com.google.android.gcm;

/**
 * The intents and extras of GCM.
 */
public final class GCMConstants {

    public static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";
    public static final String EXTRA_ERROR = "error";
    public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private GCMConstants() {
    }
}
