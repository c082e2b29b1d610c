/*
 * Stand-in for the account sign-in SDK (not served by any registry; a sign-in service is not
 * rebuilt here): just enough for the app's UiAccountHelper, BaseActivity and login screens to run
 * their own code. No account is ever signed in.
 */
package com.ralsadex.account.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralsadex.account.sdk.common.SdkConstants;
import com.ralsadex.account.sdkapi.SessionAuthorizationType;
import com.ralsadex.account.sdkapi.SessionStatusCallback;
import com.ralsadex.account.sdkapi.Setting;
import com.ralsadex.account.sdkapi.Token;
import com.ralsadex.account.sdkapi.User;

import java.util.ArrayList;
import java.util.List;

/**
 * A sign-in session. Signing in asks the platform's account app (its sign-in activity); where there
 * is none, or it does not answer with success, the session's callbacks get an error.
 */
public class SessionManager {

    private static SessionManager current;

    public Token token;
    public boolean ssoPending;
    public final Object lock = new Object();
    public PendingActivity pendingActivity;
    public SessionState state = SessionState.CREATED;
    public final List<SessionStatusCallback> callbacks = new ArrayList<SessionStatusCallback>();
    public ServiceConnector connector;

    private final Context context;
    private final String appId;

    /**
     * The activity that was started to sign in, and its request code.
     */
    public static class PendingActivity {
        public ActivityHost host;
        public int requestCode;
    }

    public interface ActivityHost {
        Activity getActivity();
    }

    SessionManager(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public static SessionManager getInstance() {
        return current;
    }

    public static void setCurrent(SessionManager session) {
        current = session;
    }

    public static void reset() {
        current = null;
    }

    public static Context getContext() {
        return Setting.getContext();
    }

    /**
     * @return the signed-in user kept on the device; none with this stand-in
     */
    public static User getCachedUser(Context context) {
        return current == null || current.token == null ? null : current.token.getUser();
    }

    /**
     * @return the session saved in the bundle; this stand-in saves none
     */
    public static SessionManager restoreSession(Context context, Object cachingStrategy,
                                                SessionStatusCallback callback, Bundle savedState) {
        return null;
    }

    public static void saveState(SessionManager session, Bundle outState) {
    }

    public static AuthRequest createAuthRequest(Context context, SessionAuthorizationType type, String appId,
                                                SessionStatusCallback callback) {
        return new AuthRequest(type, appId, callback);
    }

    public boolean isActive() {
        return state == SessionState.OPENING || state == SessionState.OPENED
                || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean needsNewSession() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public boolean hasValidToken() {
        return token != null && !token.isInvalid();
    }

    public void setCallback(SessionStatusCallback callback) {
        callbacks.clear();
        addCallback(callback);
    }

    public void addCallback(SessionStatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * Tells every callback the result: 0 with the token, else the error code.
     */
    public void notifyResult(int code) {
        for (SessionStatusCallback callback : new ArrayList<SessionStatusCallback>(callbacks)) {
            if (code == 0 && token != null) {
                callback.onSuccess(token);
            } else {
                callback.onError(code);
            }
        }
    }

    /**
     * Starts the platform's sign-in activity; with none, the sign-in fails at once (-2).
     */
    public void startAuth(AuthRequest request) {
        addCallback(request.callback);
        state = SessionState.OPENING;
        Intent intent = new Intent(SdkConstants.ACTION_PLATFORM_ENTRY);
        intent.putExtra(SdkConstants.EXTRA_APP_ID, request.appId == null ? appId : request.appId);
        intent.putExtra(SdkConstants.EXTRA_PACKAGE_NAME, context.getPackageName());
        Activity activity = context instanceof Activity ? (Activity) context : null;
        if (activity == null || intent.resolveActivity(context.getPackageManager()) == null) {
            failLogin();
            return;
        }
        try {
            activity.startActivityForResult(intent, SdkConstants.REQUEST_CODE_LOGIN);
            ssoPending = true;
        } catch (ActivityNotFoundException e) {
            failLogin();
        }
    }

    private void failLogin() {
        state = SessionState.CLOSED_LOGIN_FAILED;
        notifyResult(-2);
    }

    /**
     * The sign-in activity's answer; the platform's token format is not known here, so only a
     * failure is reported.
     */
    public void handleActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode != SdkConstants.REQUEST_CODE_LOGIN || !ssoPending) {
            return;
        }
        ssoPending = false;
        failLogin();
    }

    public void release() {
        callbacks.clear();
    }
}
