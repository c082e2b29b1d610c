/*
 * Stand-in for Google Play services GCM and Instance ID (not served by any registry). The client
 * side does its work on the device; the tokens that Google's servers would issue are made here, and
 * kept on the device.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;

/**
 * Topic subscriptions of a token, kept on the device.
 */
public class GcmPubSub {

    private final SharedPreferences prefs;

    private GcmPubSub(Context context) {
        prefs = context.getSharedPreferences("com.google.android.gms.gcm.topics", Context.MODE_PRIVATE);
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context.getApplicationContext());
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (topic == null || !topic.startsWith("/topics/")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        prefs.edit().putString(topic, registrationToken).apply();
    }
}
