/*
 * Asks the update server for the newest version of this app by sending the installed package name
 * and version code plus shared parameters through the base class's GET helper, then maps the reply
 * onto VersionReturnBean.
 */
package com.ralsadex.usercare.business.updates;

import android.content.Context;

import com.ralsadex.library.common.params.Params;
import com.ralsadex.library.common.settings.Setting;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.library.support.abiz.HttpConfig;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.usercare.business.updates.bean.VersionReturnBean;
import com.ralsadex.usercare.util.CommonParamsBuilder;
import com.ralsadex.usercare.util.DeviceUtils;

public class VersionFetcher extends ABizLogic {

    /**
     * Returns a fresh instance on every call, so callers share no state.
     */
    public static VersionFetcher getInstance() {
        return new VersionFetcher();
    }

    /**
     * The blank construct.
     */
    private VersionFetcher() {
    }

    @Override
    protected Setting getSetting(String apiName) {
        // Ignores apiName, so every request made through this class uses the version setting
        // whatever name is passed.
        return DeviceUtils.getVersionSetting();
    }

    @Override
    protected HttpConfig configHttpConfig() {
        HttpConfig httpConfig = new HttpConfig();
        httpConfig.baseUrl = getBaseURL();
        httpConfig.contentType = "application/x-www-form-urlencoded;charset=utf-8";
        return httpConfig;
    }


    /**
     *
     * @param context the context
     * @return the version info returned by the server
     * @throws TaskException if the request fails
     */
    public VersionReturnBean checkVersion(Context context) throws TaskException {
        Params params = new Params();

        params.addParameter("packageName", context.getPackageName());
        params.addParameter("versionCode", String.valueOf(DeviceUtils.getVersionCode(context)));
        // The builder's return value is kept, so whatever Params object it hands back is the one
        // that gets sent.
        params = CommonParamsBuilder.addCommonParams(params);
        return doGet(getSetting("getVersions"), params, VersionReturnBean.class);
    }
}
