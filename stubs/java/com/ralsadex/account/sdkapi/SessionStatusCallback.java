/*
 * Stand-in for the account sign-in SDK (not served by any registry; a sign-in service is not
 * rebuilt here): just enough for the app's UiAccountHelper, BaseActivity and login screens to run
 * their own code. No account is ever signed in.
 */
package com.ralsadex.account.sdkapi;

/**
 * The outcome of a sign-in.
 */
public interface SessionStatusCallback {

    void onSuccess(Token token);

    void onError(int errorCode);

    void onOAuth(String token);
}
