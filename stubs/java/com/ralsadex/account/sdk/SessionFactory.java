/*
 * Stand-in for the account sign-in SDK (not served by any registry; a sign-in service is not
 * rebuilt here): just enough for the app's UiAccountHelper, BaseActivity and login screens to run
 * their own code. No account is ever signed in.
 */
package com.ralsadex.account.sdk;

import android.content.Context;

import com.ralsadex.account.sdk.common.AppConfigReader;

/**
 * Makes sessions for the app's id (manifest meta-data TCL_APPID unless set).
 */
public class SessionFactory {

    private final Context context;

    public String appId;

    public SessionFactory(Context context) {
        this.context = context.getApplicationContext();
        this.appId = AppConfigReader.getMetaString(context, "TCL_APPID");
    }

    public SessionManager create() {
        return new SessionManager(context, appId);
    }
}
