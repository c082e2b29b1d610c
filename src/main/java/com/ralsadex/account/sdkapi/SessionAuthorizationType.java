package com.ralsadex.account.sdkapi;

/**
 * 授权类型
 */

public enum SessionAuthorizationType {
    /**
     * 输入密码登录ui界面
     */
    AUTH,
    /**
     * 输入邮箱登录ui界面
     */
    EMAIL_ONLY_AUTH,
    /**
     * 输入手机号登录ui界面
     */
    PHONE_ONLY_AUTH,
    /**
     * 输入邮箱或手机登录UI界面
     */
    EMAIL_PHONE_ONLY_AUTH,
    /**
     * 激活账户界面
     */
    ACTIVATE_AUTH,
    /**
     * 没有登录ui，使用秘钥，返回是否允许授权
     */
    NO_UI_AUTH,
    /**
     * 没有登录ui，使用秘钥，返回是否允许授权(仅支持Email)
     */
    NO_UI_EMAIL_ONLY_AUTH,
    /**
     * 没有登录ui，使用秘钥，返回是否允许授权(仅支持Phone)
     */
    NO_UI_PHONE_ONLY_AUTH,
    /**
     * 仅激活用户激活邮箱或者手机，激活后不登录
     */
    NO_UI_ACTIVATE_AUTH,
    /**
     * 拉起登陆UI后，用户登录成功后，直接回调返回授权码code
     */
    AUTH_CODE,
}
