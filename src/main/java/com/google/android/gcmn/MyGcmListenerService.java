package com.google.android.gcmn;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.Set;

/**
 * Handles incoming GCM messages by logging each payload key name and showing a short toast. No
 * payload value is used, and topic messages get no separate handling.
 */
public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    private static final String MY_TAG = "ALEX.MORGAN \n";
    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {

        Log.d(TAG, MY_TAG + "recive msg");
        Log.d(TAG, MY_TAG + "has recive msg");
        Log.d(TAG, MY_TAG + "has recive msg");
        Log.d(TAG, MY_TAG + "has recive msg");
        Log.d(TAG, MY_TAG + "has recive msg");
        Log.d(TAG, MY_TAG + "has recive msg");

        // This runs on GCM's worker thread, which has no Looper, so the toast is shown on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyGcmListenerService.this, "has recive msg", Toast.LENGTH_SHORT).show();
            }
        });

        // A null or empty bundle skips the loop, so only the toast and the log lines remain.
        if (data != null && !data.isEmpty()){
            Set<String> keys = data.keySet();
            for(String key:keys){
                data.get(key);
                Log.d(TAG,MY_TAG + "KEY: " + key);
            }
        }

        if (from.startsWith("/topics/")) {
            // message received from some topic.
        }

    }
}
