/*
 * Logs whether NetworkHelper reports the network as available, for every broadcast received
 * whatever its action; no state is changed.
 */
package com.ralsadex.usercare.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;

/**
 * Logs the network connectivity when a broadcast is received
 */
public class EcardActivationgReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        NLog.i("EcardActivationgReceiver", "Network status changed. Connectivity: " + NetworkHelper.sharedHelper().isNetworkAvailable());
    }

}
