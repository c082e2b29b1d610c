/*
 * Stand-in for the account sign-in SDK's Custom Tabs helpers (not served by any registry): the
 * members that the SDK's CustomTabSession uses.
 */
package com.ralsadex.account.sdk.customtab;

import android.app.Activity;
import android.net.Uri;

/**
 * Opens a page where no Custom Tabs browser is installed.
 */
public interface CustomTabFallback {

    void openUri(Activity activity, Uri uri);
}
