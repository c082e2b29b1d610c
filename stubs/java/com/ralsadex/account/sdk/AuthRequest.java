/*
 * Stand-in for the account sign-in SDK (not served by any registry; a sign-in service is not
 * rebuilt here): just enough for the app's UiAccountHelper, BaseActivity and login screens to run
 * their own code. No account is ever signed in.
 */
package com.ralsadex.account.sdk;

import com.ralsadex.account.sdkapi.SessionAuthorizationType;
import com.ralsadex.account.sdkapi.SessionStatusCallback;

/**
 * A request to sign in.
 */
public class AuthRequest {

    public final SessionAuthorizationType type;
    public final String appId;
    public final SessionStatusCallback callback;
    public int showWhichThirdLogin;
    public boolean forceH5;
    public int h5TitleHeight;
    public int h5TitleColour;
    public String tcNumber;

    AuthRequest(SessionAuthorizationType type, String appId, SessionStatusCallback callback) {
        this.type = type;
        this.appId = appId;
        this.callback = callback;
    }
}
