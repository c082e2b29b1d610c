/*
 * Stand-in for the account sign-in SDK (not served by any registry; a sign-in service is not
 * rebuilt here): just enough for the app's UiAccountHelper, BaseActivity and login screens to run
 * their own code. No account is ever signed in.
 */
package com.ralsadex.account.sdkapi;

import android.content.Context;

/**
 * The SDK's set-up: it keeps the application context for the sessions.
 */
public class Setting {

    private static Context context;

    public static void sdkInitialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
