package com.ralsadex.framework.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralsadex.library.common.context.GlobalContext;

/**
 * Tells whether the device has a connected network. The state is read live from the
 * ConnectivityManager, so it also answers before the sensor is registered.
 */
public class NetworkHelper {

    private static final NetworkHelper instance = new NetworkHelper();

    private Context context;
    private volatile boolean available;

    public static NetworkHelper sharedHelper() {
        return instance;
    }

    public boolean isNetworkAvailable() {
        Context ctx = context != null ? context : GlobalContext.getInstance();
        if (ctx == null) {
            return available;
        }
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        available = info != null && info.isConnected();
        return available;
    }

    /**
     * Listens for connectivity changes, keeping the last known state.
     */
    public void registerNetworkSensor(Context context) {
        this.context = context.getApplicationContext();
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                isNetworkAvailable();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
