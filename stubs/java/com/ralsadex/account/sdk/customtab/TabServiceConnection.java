/*
 * Stand-in for the account sign-in SDK's Custom Tabs helpers (not served by any registry): the
 * members that the SDK's CustomTabSession uses.
 */
package com.ralsadex.account.sdk.customtab;

import android.content.ComponentName;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;

/**
 * Passes the Custom Tabs service's connection on to a callback.
 */
public class TabServiceConnection extends CustomTabsServiceConnection {

    private final ServiceConnectionCallback callback;

    public TabServiceConnection(ServiceConnectionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        callback.onClientConnected(client);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        callback.disconnect();
    }
}
