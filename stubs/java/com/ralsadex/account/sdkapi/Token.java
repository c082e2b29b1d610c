/*
 * Stand-in for the account sign-in SDK (not served by any registry; a sign-in service is not
 * rebuilt here): just enough for the app's UiAccountHelper, BaseActivity and login screens to run
 * their own code. No account is ever signed in.
 */
package com.ralsadex.account.sdkapi;

/**
 * A sign-in token and its user.
 */
public class Token {

    private final String token;
    private final long expiresAt;
    private final User user;

    public Token(String token, long expiresAt, User user) {
        this.token = token;
        this.expiresAt = expiresAt;
        this.user = user;
    }

    public String getToken() {
        return token;
    }

    /**
     * @return true once the token has expired
     */
    public boolean isInvalid() {
        return System.currentTimeMillis() >= expiresAt;
    }

    public User getUser() {
        return user;
    }
}
