/*
 * Exposes account login to the host app and routes each step to the current SessionManager. A
 * request creates a new manager when none exists or the current one needs replacing, then starts
 * an AuthRequest. Results come back through onActivityResult: QQ login results go to the stored
 * listener, and every other result goes to the current manager. The host must forward onCreate,
 * onSaveInstanceState, onDestroy and onActivityResult from its Activity so that session state
 * survives recreation and service bindings are released.
 */
package com.ralsadex.account.sdkapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralsadex.account.sdk.SessionManager;
import com.ralsadex.account.sdk.AuthRequest;
import com.ralsadex.account.sdk.SessionFactory;
import com.ralsadex.account.sdk.ServiceConnector;
import com.ralsadex.account.sdk.Logger2;
import com.ralsadex.account.sdk.SessionState;
import com.ralsadex.account.sdk.common.AppConfigReader;
import com.ralsadex.account.sdk.common.SdkConstants;

/**
 * 账户UI 交互Helper类
 */
public final class UiAccountHelper {
    private final String TAG = "UiAccountHelper";
    /**
     * Used to create and restore session managers and to pass through to handleActivityResult.
     */
    private final Context mContext;
    /**
     * Default status callback. It is attached to each new or restored session manager and also
     * added to an outgoing manager before that manager is replaced.
     */
    private SessionStatusCallback mCallback;
    /**
     * Holds the listener from the latest qqLogin or qqLoginWithCache call; each new call replaces
     * the previous one.
     */
    private QQLoginListener qqLoginListener;

    /**
     * 账户中心构造方法
     *
     * @param context 不可以为空
     */
    public UiAccountHelper(Context context) {
        this(context, null);
    }

    /**
     * 构造方法
     *
     * @param context  不可以为空
     * @param callback 状态回调，可为空
     */
    public UiAccountHelper(Context context, SessionStatusCallback callback) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        mContext = context;
        mCallback = callback;
        // Runs Setting.sdkInitialize with the given context on every construction.
        Setting.sdkInitialize(context);
    }

    /**
     * 注销登录，清除缓存数据
     */
    public static void cleanCache() {
        // The local session is reset first. The shared provider is then asked to clear its cache
        // only if its authority resolves, and any failure there is swallowed so the local logout
        // still stands.
        SessionManager.reset();
        Context context = SessionManager.getContext();
        if (context != null) {
            try {
                if (context.getPackageManager().resolveContentProvider("com.ralsadex.account.sdk.provider", 0) != null) {
                    Uri uri = Uri.parse("content://com.ralsadex.account.sdk.provider");
                    context.getContentResolver().call(uri, "cleanCache", null, null);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 获取当前token，请通过返回值token判断帐户是否登录
     */
    public static Token getCurrentToken(Context context) {
        SessionManager sessionManager = SessionManager.getInstance();
        if (sessionManager == null) {
            // The fallback manager is built only to read a token and is not made current, so a
            // later onCreate or request still creates or restores its own.
            sessionManager = new SessionFactory(context).create();
        }
        return sessionManager.token;
    }

    /**
     * 获取账户中心用户信息
     */
    public static User getUserInfo(Context context) {
        return SessionManager.getCachedUser(context);
    }

    /**
     * 取消未完成的请求token操作。如： requestSSOAuth方法
     * <p>
     * 如果 SessionAuthorizationType = AUTH,且token未有效需要重新登录，登录界面出现的时候，此接口可使授权取消
     */
    public final void cancel() {
        // Returns quietly when there is no current manager or it is not active.
        SessionManager sessionManager = SessionManager.getInstance();
        if (sessionManager == null || !sessionManager.isActive()) {
            return;
        }
        // A pending SSO request is dropped and the current manager is detached, so the next
        // request builds a fresh one.
        if (sessionManager.ssoPending) {
            sessionManager.ssoPending = false;
            SessionManager.setCurrent(null);
        }
        synchronized (sessionManager.lock) {
            if (sessionManager.pendingActivity != null) {
                // Finishing the activity by its request code closes a login screen that is still
                // open.
                sessionManager.pendingActivity.host
                        .getActivity().finishActivity(sessionManager.pendingActivity.requestCode);
            }
            switch (sessionManager.state) {
                // Sessions that never opened become CLOSED_LOGIN_FAILED, and sessions that held or
                // had loaded a token become CLOSED; all other states stay as they are.
                case CREATED:
                case OPENING:
                    sessionManager.state = SessionState.CLOSED_LOGIN_FAILED;
                    break;
                case CREATED_TOKEN_LOADED:
                case OPENED:
                case OPENED_TOKEN_UPDATED:
                    sessionManager.state = SessionState.CLOSED;
                    break;
                default:
                    break;
            }
            sessionManager.token = null;
            // Listeners get the cancellation code -5 before the callback list is cleared, so no
            // further results reach them.
            sessionManager.notifyResult(-5);

            sessionManager.callbacks.clear();
        }
    }

    /**
     * 需放在Activity onActivityResult对应的方法中调用
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.debug(TAG, "onActivityResult requestCode=" + requestCode + ",resultCode=" + resultCode);
        // Both qqLogin methods start their activity with request code REQUEST_CODE_QQ_LOGIN.
        // Results with that code go only to qqLoginListener and are dropped when it is null; every
        // other code goes to the current SessionManager.
        if (requestCode == SdkConstants.REQUEST_CODE_QQ_LOGIN) {
            if (qqLoginListener != null) {
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        // RESULT_OK carries the login result as the "json" string extra.
                        qqLoginListener.onSuccess(data.getStringExtra("json"));
                    }
                    break;
                    case Activity.RESULT_CANCELED: {
                        qqLoginListener.onCancel();
                    }
                    break;
                    // Result code 3 reports an error. When the "errorCode" extra is missing, -987
                    // is passed to onError.
                    case 3: {
                        qqLoginListener.onError(data.getIntExtra("errorCode", -987), data.getStringExtra("errorMessage"),
                                data.getStringExtra("errorDetail"));
                    }
                    break;
                    default:
                        // Any other result code is treated as a cancel.
                        qqLoginListener.onCancel();
                }

            }
        } else {
            SessionManager sessionManager = SessionManager.getInstance();
            if (sessionManager != null) {
                // Without a current manager the result is dropped.
                sessionManager.handleActivityResult(mContext, requestCode, resultCode, data);
            }
        }
    }

    /**
     * 生命周期方法
     */
    public final void onCreate(Bundle savedInstanceState) {
        // Nothing happens when a current manager already exists, so mCallback is not attached to
        // it here.
        SessionManager sessionManager = SessionManager.getInstance();
        if (sessionManager == null) {
            if (savedInstanceState != null) {
                // A saved Bundle is tried first so a recreated Activity continues the earlier
                // session.
                sessionManager = SessionManager.restoreSession(mContext, null, mCallback,
                        savedInstanceState);
            }
            if (sessionManager == null) {
                // A fresh manager is built when nothing was saved or the restore gave back null.
                sessionManager = new SessionFactory(mContext).create();
                sessionManager.setCallback(mCallback);
            }
            SessionManager.setCurrent(sessionManager);
        }
    }

    /**
     * 生命周期方法
     */
    public final void onPause() {
    }

    /**
     * 生命周期方法
     */
    public final void onResume() {
    }

    /**
     * 生命周期方法
     */
    public final void onSaveInstanceState(Bundle outState) {
        // Pairs with the restoreSession call in onCreate.
        SessionManager.saveState(SessionManager.getInstance(), outState);
    }

    /**
     * 生命周期方法
     */
    public final void onDestroy() {
        SessionManager sessionManager = SessionManager.getInstance();
        if (sessionManager != null) {
            // The manager is released first; the connector is then unbound only while its bound
            // flag is set.
            sessionManager.release();
            if (sessionManager.connector != null) {
                ServiceConnector connector = sessionManager.connector;
                if (connector.bound) {
                    connector.context.unbindService(connector.connection);
                    // Clearing the flag stops a second onDestroy from unbinding the same
                    // connection again.
                    connector.bound = false;
                }
            }
        }
    }

    /**
     * Login type 1 is sent here and type 2 by qqLoginWithCache; apart from that the two requests
     * are the same.
     */
    public final boolean qqLogin(Activity activity, QQLoginListener qqLoginListener) {
        // The listener is stored before launching and stays set even when the launch fails.
        this.qqLoginListener = qqLoginListener;
        boolean ret = true;
        try {
            Intent intent = new Intent(SdkConstants.ACTION_QQ_LOGIN);
            intent.putExtra(SdkConstants.EXTRA_APP_ID, AppConfigReader.getMetaString(activity, "TCL_APPID"));
            intent.putExtra(SdkConstants.EXTRA_PACKAGE_NAME, activity.getPackageName());
            intent.putExtra(SdkConstants.EXTRA_QQ_LOGIN_TYPE, 1);
            activity.startActivityForResult(intent, SdkConstants.REQUEST_CODE_QQ_LOGIN);
        } catch (Exception e) {
            // False means startActivityForResult threw, for example when no activity handles the
            // QQ login action.
            ret = false;
        }
        return ret;
    }


    public final boolean qqLoginWithCache(Activity activity, QQLoginListener qqLoginListener) {
        this.qqLoginListener = qqLoginListener;
        try {
            Intent intent = new Intent(SdkConstants.ACTION_QQ_LOGIN);
            intent.putExtra(SdkConstants.EXTRA_APP_ID, AppConfigReader.getMetaString(activity, "TCL_APPID"));
            intent.putExtra(SdkConstants.EXTRA_PACKAGE_NAME, activity.getPackageName());
            intent.putExtra(SdkConstants.EXTRA_QQ_LOGIN_TYPE, 2);
            activity.startActivityForResult(intent, SdkConstants.REQUEST_CODE_QQ_LOGIN);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 请求获取SSO Token，如果已有有效token则抛出IllegalStateException，需先调用cleanCache。
     * <p>UI模式需要在相应Acticity的onActivityResult里面实现UiAccountHelper的onActivityResult
     *
     * @param callback 状态回调
     */
    public final void requestSSOAuth(AuthConfig authConfig, SessionStatusCallback callback) {
        if (authConfig == null) {
            throw new IllegalArgumentException("authConfig == null");
        }
        SessionManager sessionManager = SessionManager.getInstance();
        String userId = authConfig.getAppId();
        // A new manager is built when none exists or the current one reports needsNewSession. The
        // given callback and mCallback are added to the outgoing manager before it is replaced.
        if (sessionManager == null || sessionManager.needsNewSession()) {
            if (sessionManager != null && callback != null)
                sessionManager.addCallback(callback);
            if (sessionManager != null && mCallback != null) sessionManager.addCallback(mCallback);

            SessionFactory sessionFactory = new SessionFactory(mContext);
            if (!TextUtils.isEmpty(userId)) {
                // A non-empty app id from the config overrides the factory's default app id; an
                // empty one keeps the default.
                sessionFactory.appId = userId;
            }
            sessionManager = sessionFactory.create();
            SessionManager.setCurrent(sessionManager);
            if (mCallback != null) {
                sessionManager.setCallback(mCallback);
            }
        }
        // The check runs after any replacement, so a token loaded by a freshly created manager
        // also triggers the exception.
        if (sessionManager.hasValidToken()) {
            throw new IllegalStateException("has valid token, no need to request sso. you should invoke cleanCache method before");
        }
        AuthRequest authRequest = SessionManager.createAuthRequest(mContext,
                authConfig.getSessionAuthorizationType(), userId, callback);
        // Display options from the config are copied onto the request after it is created and
        // before startAuth reads it.
        authRequest.showWhichThirdLogin = authConfig.getShowWhichThirdLogin();
        authRequest.forceH5 = authConfig.isForceH5();
        authRequest.h5TitleHeight = authConfig.getH5TitleHeight();
        authRequest.h5TitleColour = authConfig.getH5TitleColour();
        authRequest.tcNumber = authConfig.getDes();
        sessionManager.startAuth(authRequest);
    }

    /**
     * 请求获取SSO Token，如果已有有效token则抛出IllegalStateException，需先调用cleanCache。
     * <p>UI模式需要在相应Acticity的onActivityResult里面实现UiAccountHelper的onActivityResult
     *
     * @param sessionAuthorizationType 模式
     * @param userId                   用户ID，为空时使用默认AppId
     * @param callback                 状态回调
     */
    public final void requestSSOAuth(SessionAuthorizationType sessionAuthorizationType, String userId, SessionStatusCallback callback) {
        // These three types are refused before any session is touched, so a refused call leaves
        // the current manager unchanged.
        if (SessionAuthorizationType.EMAIL_PHONE_ONLY_AUTH.equals(sessionAuthorizationType)
                || SessionAuthorizationType.ACTIVATE_AUTH.equals(sessionAuthorizationType)
                || SessionAuthorizationType.NO_UI_ACTIVATE_AUTH.equals(sessionAuthorizationType)) {
            throw new IllegalArgumentException("not support the authorization type " + sessionAuthorizationType);
        }
        SessionManager sessionManager = SessionManager.getInstance();
        if (sessionManager == null || sessionManager.needsNewSession()) {
            if (sessionManager != null && callback != null)
                sessionManager.addCallback(callback);
            if (sessionManager != null && mCallback != null) sessionManager.addCallback(mCallback);

            // Same replacement rules as the AuthConfig overload, but no display options are set on
            // the request.
            SessionFactory sessionFactory = new SessionFactory(mContext);
            if (!TextUtils.isEmpty(userId)) {
                sessionFactory.appId = userId;
            }
            sessionManager = sessionFactory.create();
            SessionManager.setCurrent(sessionManager);
            if (mCallback != null) {
                sessionManager.setCallback(mCallback);
            }
        }
        if (sessionManager.hasValidToken()) {
            throw new IllegalStateException("has valid token, no need to request sso. you should invoke cleanCache method before");
        }
        AuthRequest authRequest = SessionManager.createAuthRequest(mContext,
                sessionAuthorizationType, userId, callback);
        sessionManager.startAuth(authRequest);
    }


    /**
     * 打开用户信息界面
     */
    public final boolean showUserInfo(Activity activity) {
        try {
            // The user info screen opens only while a non-null token that is not invalid is
            // present; otherwise false is returned without launching.
            Token token = getCurrentToken(activity.getApplicationContext());
            if (token == null || token.isInvalid()) {
                return false;
            }
            Intent intent = new Intent("com.ralsadex.sso.accountservice.USER_INFO");
            intent.putExtra("APP_ID", AppConfigReader.getMetaString(activity, "TCL_APPID"));
            intent.putExtra("PACKAGE_NAME", activity.getPackageName());
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            // Any failure, including no activity for the action, is reported as false.
            return false;
        }
    }

    /**
     * 打开用户信息界面（设置页使用）
     */
    public final boolean showUserInfoForSetting(Activity activity) {
        try {
            // Unlike showUserInfo, no token is checked before launching, and FOR_SETTING is set to
            // true.
            Intent intent = new Intent("com.ralsadex.sso.accountservice.USER_INFO");
            intent.putExtra("APP_ID", AppConfigReader.getMetaString(activity, "TCL_APPID"));
            intent.putExtra("PACKAGE_NAME", activity.getPackageName());
            intent.putExtra("FOR_SETTING", true);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
