/*
 * Stand-in for Google Play services GCM and Instance ID (not served by any registry). The client
 * side does its work on the device; the tokens that Google's servers would issue are made here, and
 * kept on the device.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Receives the GCM messages (RECEIVE intents) and hands each to {@link #onMessageReceived} on a
 * worker thread of its own, as GCM does.
 */
public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            final Bundle data = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
            final String from = data.getString("from", "");
            data.remove("from");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onMessageReceived(from, data);
                    stopSelf(startId);
                }
            }).start();
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
