/*
 * Sends push registration requests as JSON POSTs through the ABizLogic base class and parses each
 * reply into PushReturnBean. registerPush posts the app id, the token and a base_info object built
 * by buildCommonParams. updateGcmToken posts the app id, both ids and a joined MAC and IMEI
 * string. Each request picks its endpoint setting with DeviceUtils.isTestEnvironment: the key with
 * a _test suffix in test, the plain key otherwise.
 */
package com.ralsadex.usercare.business.push;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.library.support.abiz.HttpConfig;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.usercare.app.AppEnvironment;
import com.ralsadex.usercare.business.push.bean.PushReturnBean;
import com.ralsadex.usercare.push.PushCommParamsBean;
import com.ralsadex.usercare.push.PushConfig;
import com.ralsadex.usercare.util.DeviceFeatureUtil;
import com.ralsadex.usercare.util.DeviceUtils;

/**
 *Push registration
 *
 */
public class PushRegisterLogic extends ABizLogic {

    public static PushRegisterLogic create() {
        PushRegisterLogic logic = new PushRegisterLogic();
        return logic;
    }

    /**
     * Builds a fresh HttpConfig with the base URL from getBaseURL and a JSON content type that
     * matches the JSON bodies posted below.
     */
    @Override
    protected HttpConfig configHttpConfig() {
        HttpConfig mHttpConfig = new HttpConfig();
        mHttpConfig.baseUrl = getBaseURL();
        mHttpConfig.contentType = "application/json";
        NLog.i("GlobalPushManager", " contentType = %s", mHttpConfig.contentType);
        return mHttpConfig;
    }

    // Push registration interface
    public PushReturnBean registerPush(String registerId) throws TaskException {
        com.ralsadex.library.common.params.Params pushParams = new com.ralsadex.library.common.params.Params();
        // PushConfig.productId must be a decimal number string, or Long.parseLong throws
        // NumberFormatException before any request is sent.
        pushParams.addParameter("app_id", Long.parseLong(PushConfig.productId));
        pushParams.addParameter("gcm_token", registerId);
        pushParams.addParameter("base_info", buildCommonParams());
        NLog.d("GlobalPushManager", "DEV.LOG \nDEV.LOG REGISTERPUSH");
        NLog.d("GlobalPushManager", "DEV.LOG \nDEV.LOG REGISTERPUSH +" + pushParams.getjsonStr());
        // Only the settings key differs between test and live; the parameters and the reply type
        // stay the same.
        if (DeviceUtils.isTestEnvironment()) {
            return doJsonPost(getHttpConfig(), getSetting("androidRegister_test"), pushParams.getjsonStr(),
                    PushReturnBean.class, null);
        } else {
            return doJsonPost(getHttpConfig(), getSetting("androidRegister"), pushParams.getjsonStr(),
                    PushReturnBean.class, null);
        }
    }

    // Notify Push Service registerID
    public PushReturnBean updateGcmToken(String openId, String registerId) throws TaskException {
        com.ralsadex.library.common.params.Params pushParams = new com.ralsadex.library.common.params.Params();

        pushParams.addParameter("gcm_token", openId);
        pushParams.addParameter("app_id", Long.parseLong(PushConfig.productId));
        pushParams.addParameter("registration_id", registerId);
        
        TelephonyManager tm = (TelephonyManager) AppEnvironment.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // MAC and IMEI are joined with no separator, and a null from either becomes the text null
        // inside the joined value.
        String mac = DeviceFeatureUtil.getMacAddress();
        String mImei = tm.getDeviceId();
        pushParams.addParameter("mac_imei", mac + mImei);
        if (DeviceUtils.isTestEnvironment()) {
            return doJsonPost(getHttpConfig(), getSetting("updateGcmToken_test"), pushParams.getjsonStr(),
                    PushReturnBean.class, null);
        } else {
            return doJsonPost(getHttpConfig(), getSetting("updateGcmToken"), pushParams.getjsonStr(),
                    PushReturnBean.class, null);
        }
    }

    /**
     * Gathers app, OS, device and network identifiers into the bean sent as base_info. region and
     * platform are fixed strings, and os_sdk is the running API level as text.
     */
    public PushCommParamsBean buildCommonParams() {
        Context ctx = AppEnvironment.getContext();
        PushCommParamsBean params = new PushCommParamsBean();
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        params.region = "GLOBAL";
        params.version_name = DeviceUtils.getVersionName(ctx);
        params.version_code = String.valueOf(DeviceUtils.getVersionCode(ctx));
        params.imsi = AppEnvironment.getSubscriberId();
        params.imei = AppEnvironment.getImei();
        params.device_model = DeviceUtils.getDeviceModel();
        params.language = DeviceUtils.getLanguage();
        params.platform = "android";
        params.os_version = DeviceUtils.getOsVersion();
        params.os_sdk = String.valueOf(Build.VERSION.SDK_INT);
        params.mac = DeviceFeatureUtil.getMacAddress();
        params.pkg = ctx.getPackageName();
        params.country = AppEnvironment.getCountry();
        // mcc takes the first three characters of the IMSI, so an IMSI starting 310 gives 310. It
        // stays unset for a null or empty IMSI, and an IMSI shorter than three characters would
        // throw.
        if (!TextUtils.isEmpty(params.imsi)) {
            params.mcc = params.imsi.substring(0, 3);
        }
        return params;
    }
}
