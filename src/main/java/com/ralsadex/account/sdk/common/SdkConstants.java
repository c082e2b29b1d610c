/*
 * Gathers the intent extra keys, actions, provider URIs, request codes, modes, status values and
 * token cache keys that the SDK shares, as compile-time constants with no behavior. Callers put
 * the EXTRA_ keys into intents and read them back under the same names, and the *_CACHE_KEY
 * strings name the stored token fields. Because every value here is a constant expression, Java
 * inlines it into each class that uses it, so changing a value means recompiling those classes
 * too.
 */
package com.ralsadex.account.sdk.common;

/**
 * Holds intent extra keys, actions, provider URIs, request codes and cache keys; each current
 * action or URI is kept beside a LEGACY_ counterpart under the com.ralsadex.sso.accountservice
 * namespace.
 */
public final class SdkConstants {

    /**
     * EXTRA_ values are bare key names, so both the writer and the reader of an intent must use
     * the same constant for a value to be found.
     */
    public final static String EXTRA_USERNAME = "USERNAME";

    public final static String EXTRA_ACCOUNT_TYPE = "ACCOUNT_TYPE";

    public final static String EXTRA_H5TITLE_HEIGHT = "H5TITLE_HEIGHT";
    public final static String EXTRA_H5TITLE_COLOR = "H5TITLE_COLOR";
    public final static String EXTRA_FOR_SETTING = "FOR_SETTING";
    public final static String EXTRA_ACCOUNT_DESCRIPTION = "ACCOUNT_DES";

    //Platform sdk operation mode.
    public static final int MODE_PRIMARY = 1;
    public static final int MODE_SECONDARY = 2;

    //Platform sdk status.
    public static final int STATUS_IDLE = 0;
    /**
     * The status values run consecutively from 0 to 5, with STATUS_IDLE at 0, which is also the
     * default of an int field that was never set.
     */
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_SUCCESS = 2;
    public static final int STATUS_FAILURE = 3;
    public static final int STATUS_CANCELLED = 4;
    public static final int STATUS_TIMEOUT = 5;

    public static final String EXTRA_APP_AUTHORIZED = "APP_AUTHORIZED";


    /**
     * Action to start a web activity.
     */
    public static final String ACTION_WEB = "com.ralsadex.account.sdk.intent.web";

    /**
     * Holds the same text as BuildConfig.APPLICATION_ID but is declared separately, so changing
     * one does not change the other.
     */
    public static final String SDK_PACKAGE_NAME = "com.ralsadex.account.sdk";
    public static final String PROVIDER_URI = "content://com.ralsadex.account.provider.PlatformProvider";
    public static final String LEGACY_PROVIDER_URI
            = "content://com.ralsadex.sso.accountservice.PlatformProvider";
    
    /**
     * Built from SDK_PACKAGE_NAME, giving "com.ralsadex.account.sdk.intent.accountmessenger"; renaming
     * the package constant changes this action too.
     */
    public static final String ACTION_ACCOUNT_MESSENGER = SDK_PACKAGE_NAME + ".intent.accountmessenger";
    public static final String LEGACY_ACTION_ACCOUNT_MESSENGER
            = "com.ralsadex.sso.accountservice.accountmessenger";

    /**
     * Shift binds tighter than the bitwise OR, so this is (1 << 15) | 1 = 32768 + 1 = 32769
     * (0x8001), which still fits in 16 bits.
     */
    public static final int REQUEST_CODE_LOGIN = 1 << 15 | 1;
    public static final String EXTRA_REQUEST_CODE = "requestCode";
    public static final String EXTRA_RESULT_CODE = "resultCode";

    public static final String EXTRA_SHOW_THIRD_LOGIN = "showWhichThirdLogin";

    /**
     * Also used to build ACTION_QQ_LOGIN, so that action lives in the legacy namespace even though
     * its name has no LEGACY_ prefix.
     */
    public static final String LEGACY_PACKAGE_NAME = "com.ralsadex.sso.accountservice";
    /**
     * Resolves to "com.ralsadex.sso.accountservice.QQ_LOGIN".
     */
    public static final String ACTION_QQ_LOGIN = LEGACY_PACKAGE_NAME + ".QQ_LOGIN";
    /**
     * 0xaaaa is 43690, distinct from REQUEST_CODE_LOGIN (32769), so the two results can be told
     * apart by request code.
     */
    public static final int REQUEST_CODE_QQ_LOGIN = 0xaaaa;
    public static final String EXTRA_QQ_LOGIN_TYPE = "QQ_LOGIN_TYPE";
    /**
     * The two login modes are the distinct single-bit values 1 and 2.
     */
    public static final int QQ_LOGIN_MODE_APP = 0x1;
    public static final int QQ_LOGIN_MODE_WEB = 0x2;

    /**
     * Every cache key shares the prefix com.ralsadex.TokenCachingStrategy. followed by a field
     * name, and the keys must stay distinct or one stored field would overwrite another.
     */
    public static final String TOKEN_CACHE_KEY = "com.ralsadex.TokenCachingStrategy.Token";
    public static final String EXPIRATION_DATE_CACHE_KEY =
            "com.ralsadex.TokenCachingStrategy.ExpirationDate";
    public static final String LAST_REFRESH_DATE_CACHE_KEY =
            "com.ralsadex.TokenCachingStrategy.LastRefreshDate";
    public static final String USER_ACCOUNT_CACHE_KEY =
            "com.ralsadex.TokenCachingStrategy.UserAccount";
    public static final String TOKEN_SOURCE_CACHE_KEY =
            "com.ralsadex.TokenCachingStrategy.TokenSource";
    public static final String IS_SSO_CACHE_KEY =
            "com.ralsadex.TokenCachingStrategy.IsSSO";

    public static final int ERROR_UNKNOWN = -2;

    public static final String EXTRA_APP_ID = "APP_ID";
    public static final String EXTRA_PACKAGE_NAME = "PACKAGE_NAME";
    public static final String EXTRA_AUTH_TYPE = "AUTH_TYPE";
    public static final String EXTRA_BIND_TYPE = "BIND_TYPE";
    public static final String EXTRA_BIND_INFO = "BIND_INFO";

    public static final String EXTRA_ERROR_CODE = "ERROR_CODE";

    public static final String EXTRA_ERROR_CAUSE = "ERROR_CAUSE";

    public static final String EXTRA_WEB_ACTION = "WEB_ACTION";

    public static final String EXTRA_OAUTH_CODE = "OAUTH_CODE";

    public static final String EXTRA_REDIRECT_URI = "REDIRECT_URI";

    public static final String EXTRA_FROM_SSO_LOGIN = "from_sso_login";

    public static final String ACTION_PLATFORM_ENTRY = "com.ralsadex.account.sdk.PLATFORM_ENTRY";
    public static final String LEGACY_ACTION_PLATFORM_ENTRY
            = "com.ralsadex.sso.accountservice.PLATFORM_ENTRY";

    /**
     * Unlike the platform entry action above, this user info action has no non-legacy counterpart
     * in this class.
     */
    public static final String LEGACY_ACTION_USER_INFO = "com.ralsadex.sso.accountservice.USER_INFO";
}
