package com.ralsadex.library.common.settings;

/**
 * The setting const
 */
public class SettingConsts {

    /** Http Client Name */
    public static final String HTTPCLIENT = "http";

    /** HTTP BaseUrl */
    public static final String BASE_URL = "base_url";

}
