/*
 * Stand-in for the account sign-in SDK (not served by any registry; a sign-in service is not
 * rebuilt here): just enough for the app's UiAccountHelper, BaseActivity and login screens to run
 * their own code. No account is ever signed in.
 */
package com.ralsadex.account.sdkapi;

/**
 * The outcome of a sign-in through a third-party account.
 */
public interface QQLoginListener {

    void onSuccess(String json);

    void onCancel();

    void onError(int errorCode, String errorMessage, String errorDetail);
}
