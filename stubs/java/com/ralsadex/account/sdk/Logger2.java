/*
 * Stand-in for the account sign-in SDK (not served by any registry; a sign-in service is not
 * rebuilt here): just enough for the app's UiAccountHelper, BaseActivity and login screens to run
 * their own code. No account is ever signed in.
 */
package com.ralsadex.account.sdk;

import android.util.Log;

/**
 * The SDK's debug log.
 */
public class Logger2 {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
