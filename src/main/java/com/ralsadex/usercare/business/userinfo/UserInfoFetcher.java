/*
 * Fetches the signed-in user's profile by sending the stored SSO token and user name plus the app
 * id and key from resources. It picks one of three API settings by environment and region.
 */
package com.ralsadex.usercare.business.userinfo;

import com.ralsadex.library.common.params.Params;
import com.ralsadex.library.common.utils.SystemUtility;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.library.support.abiz.HttpConfig;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.userinfo.bean.UserInfoReturnBean;
import com.ralsadex.usercare.util.DeviceUtils;
import com.ralsadex.usercare.util.LoginPrefs;

public class UserInfoFetcher extends ABizLogic {

    /**
     * Creates a new instance on each call and passes the chosen cache mode to the base class.
     */
    public static UserInfoFetcher getInstance(CacheMode mode) {
        return new UserInfoFetcher(mode);
    }

    /**
     * The blank construct.
     */
    private UserInfoFetcher() {
    }

    private UserInfoFetcher(CacheMode cacheMode) {
        super(cacheMode);
    }

    @Override
    protected HttpConfig configHttpConfig() {
        HttpConfig httpConfig = new HttpConfig();
        httpConfig.baseUrl = getBaseURL();
        httpConfig.contentType = "application/x-www-form-urlencoded;charset=utf-8";
        return httpConfig;
    }

    public UserInfoReturnBean getUserInfo() throws TaskException {
        Params params = new Params();
        params.addParameter("token", LoginPrefs.getSsoToken());
        params.addParameter("username", LoginPrefs.getUserName());
        params.addParameter("appId", SystemUtility.getString(R.string.app_id));
        params.addParameter("appKey", SystemUtility.getString(R.string.app_key));

        // The test environment wins over region: a test build always uses the test setting,
        // otherwise the China region uses the China production setting and any other region uses
        // the global one.
        return DeviceUtils.isTestEnv() ? doGet(getSetting("getUserInfo_test"), params, UserInfoReturnBean.class) :
                DeviceUtils.isChinaRegion() ? doGet(getSetting("getUserInfo_china_prd"), params, UserInfoReturnBean.class) :
                        doGet(getSetting("getUserInfo_global_prd"), params, UserInfoReturnBean.class);

    }
}
