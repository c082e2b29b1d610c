/*
 * Stand-in for the account sign-in SDK (not served by any registry; a sign-in service is not
 * rebuilt here): just enough for the app's UiAccountHelper, BaseActivity and login screens to run
 * their own code. No account is ever signed in.
 */
package com.ralsadex.account.sdk;

import android.content.Context;
import android.content.ServiceConnection;

/**
 * A binding to the account service; never bound by this stand-in.
 */
public class ServiceConnector {

    public boolean bound;

    public Context context;

    public ServiceConnection connection;
}
