/*
 * Stand-in for the account sign-in SDK's Custom Tabs helpers (not served by any registry): the
 * members that the SDK's CustomTabSession uses.
 */
package com.ralsadex.account.sdk.customtab;

import android.support.customtabs.CustomTabsClient;

/**
 * Told when the Custom Tabs service connects and disconnects.
 */
public interface ServiceConnectionCallback {

    void onClientConnected(CustomTabsClient client);

    void disconnect();
}
