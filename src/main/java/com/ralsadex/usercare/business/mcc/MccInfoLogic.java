/*
 * Queries the server for details about a mobile country code. It sends the code with the common
 * request parameters and maps the reply to MccInfoReturnBean.
 */
package com.ralsadex.usercare.business.mcc;

import com.ralsadex.library.common.params.Params;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.library.support.abiz.HttpConfig;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.usercare.business.mcc.bean.MccInfoReturnBean;
import com.ralsadex.usercare.util.CommonParamsBuilder;

public class MccInfoLogic extends ABizLogic {

    @Override
    protected HttpConfig configHttpConfig() {
        HttpConfig config = new HttpConfig();
        config.baseUrl = getBaseURL();
        // Of the request classes shown, only this one declares a form-urlencoded UTF-8 body type
        // in its HTTP config.
        config.contentType = "application/x-www-form-urlencoded;charset=utf-8";
        return config;
    }

    public static MccInfoLogic getInstance(CacheMode mode) {
        return new MccInfoLogic(mode);
    }

    private MccInfoLogic() {
        super();
    }

    private MccInfoLogic(CacheMode mode) {
        super(mode);
    }

    public MccInfoReturnBean fetchMccInfo(String mcc) throws TaskException {
        Params params = new Params();
        params = CommonParamsBuilder.addCommonParams(params);
        // The mcc value is added as given, with no check for null or format.
        params.addParameter("mcc", mcc);
        return doGet(getSetting("MccInfo"), params, MccInfoReturnBean.class);
    }
}
