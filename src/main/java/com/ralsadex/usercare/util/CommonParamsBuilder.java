/*
 * Fills a request parameter set with device, locale, app-version and login values taken from
 * AppEnvironment, DeviceUtils, LoginPrefs and the app's manifest metadata, then returns the same
 * object so the call can be chained.
 */
package com.ralsadex.usercare.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralsadex.base.utils.ApkInstallHelper;
import com.ralsadex.library.common.params.Params;
import com.ralsadex.usercare.app.AppEnvironment;

public class CommonParamsBuilder {

    /**
     * A null params is returned unchanged with nothing added. Otherwise each key is added to the
     * object passed in, and that object is also the return value.
     */
    public static Params addCommonParams(Params params) {
        if(params != null) {
            Context mContext = AppEnvironment.getAppContext();
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            params.addParameter("imei", AppEnvironment.getImei());
            params.addParameter("imsi", DeviceUtils.getImsi());
            params.addParameter("model", DeviceUtils.getModel());
            String lang = DeviceUtils.getLanguage();
            params.addParameter("language", lang);
            String country = AppEnvironment.getCountry();
            params.addParameter("locale", country);
            // Width and height are joined with a hash, so a 1080 by 1920 screen is sent as
            // "1080#1920".
            params.addParameter("screen_size", (DeviceUtils.getScreenWidth(mContext)) + "#" + DeviceUtils.getScreenHeight(mContext));
            params.addParameter("user_account", LoginPrefs.getUserName());
            params.addParameter("region", "GLOBAL");
            params.addParameter("network", DeviceFeatureUtil.getNetworkType());
            params.addParameter("pkg_name", DeviceUtils.getPackageName(mContext));
            params.addParameter("req_from", ApkInstallHelper.getMetaData(mContext,"TAG"));
            params.addParameter("version_code", String.valueOf(DeviceUtils.getVersionCode(mContext)));
            params.addParameter("version_name", DeviceUtils.getVersionName(mContext));
            params.addParameter("os_version_code", String.valueOf(DeviceUtils.getOsVersionCode()));
            params.addParameter("os_version", DeviceUtils.getOsVersion());
            params.addParameter("scope", "");
            params.addParameter("channel", "Preloaded");
            // An empty stored token is sent as the empty string. Otherwise the preference is read
            // a second time and that value is sent.
            params.addParameter("token", TextUtils.isEmpty(LoginPrefs.getSsoToken()) ? "" : LoginPrefs.getSsoToken());
            // Any device for which isTclBrand returns false is reported as alcatel.
            params.addParameter("branch", DeviceUtils.isTclBrand() ? "tcl" : "alcatel");
        }
        return params;
    }
}
