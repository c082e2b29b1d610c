/*
 * Lazily created singleton that form-posts battery temperature parameters to the endpoint named by
 * the BatteryTempInfo setting and parses the reply as a BaseBean.
 */
package com.ralsadex.usercare.business.battery;

import com.ralsadex.library.common.params.Params;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.library.support.abiz.HttpConfig;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.usercare.business.bean.BaseBean;

public class BatteryTempBiz extends ABizLogic
{
    private static BatteryTempBiz instance;

    public static BatteryTempBiz getInstance()
    {
        if (instance == null)
        {
            instance = new BatteryTempBiz();
        }
        return instance;
    }

    @Override
    protected HttpConfig configHttpConfig()
    {
        HttpConfig httpConfig = new HttpConfig();

        httpConfig.baseUrl = getBaseURL();
        // Declares a URL-encoded form body for requests made with this config.
        httpConfig.contentType = "application/x-www-form-urlencoded";

        return httpConfig;
    }

    public BaseBean upload(Params params) throws TaskException
    {

        // Failures surface as TaskException to the caller, such as BatteryTempUploadTask.
        return doFormPost(getHttpConfig(), getSetting("BatteryTempInfo"), params, BaseBean.class, null);


    }


}
