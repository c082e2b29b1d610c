/*
 * Stand-in for the account sign-in SDK (not served by any registry; a sign-in service is not
 * rebuilt here): just enough for the app's UiAccountHelper, BaseActivity and login screens to run
 * their own code. No account is ever signed in.
 */
package com.ralsadex.account.sdkapi;

/**
 * How a sign-in is asked for; the SDK's defaults for everything but its type.
 */
public class AuthConfig {

    private final SessionAuthorizationType type;

    public AuthConfig(SessionAuthorizationType type) {
        this.type = type;
    }

    public String getAppId() {
        return null;
    }

    public SessionAuthorizationType getSessionAuthorizationType() {
        return type;
    }

    public int getShowWhichThirdLogin() {
        return 0;
    }

    public boolean isForceH5() {
        return false;
    }

    public int getH5TitleHeight() {
        return 0;
    }

    public int getH5TitleColour() {
        return 0;
    }

    public String getDes() {
        return null;
    }
}
