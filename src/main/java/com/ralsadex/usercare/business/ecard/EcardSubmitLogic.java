/*
 * Sends a new e-card registration to the server as a form POST. Callers get an instance from
 * create with a cache mode, then call submitEcard with a filled NewEcardBean. Its fields are
 * copied into form parameters after the shared common parameters, and the reply is parsed into an
 * EcardReturnBean.
 */
package com.ralsadex.usercare.business.ecard;

import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.library.support.abiz.HttpConfig;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.usercare.business.ecard.bean.EcardReturnBean;
import com.ralsadex.usercare.business.ecard.bean.NewEcardBean;
import com.ralsadex.usercare.util.CommonParamsBuilder;

public class EcardSubmitLogic extends ABizLogic {

    private EcardSubmitLogic() {
    }

    /**
     * This is the only way to build an instance from outside the class; the cache mode goes
     * straight to the ABizLogic constructor.
     */
    public static EcardSubmitLogic create(CacheMode cacheMode) {
        return new EcardSubmitLogic(cacheMode);
    }

    private EcardSubmitLogic(CacheMode cacheMode) {
        super(cacheMode);
    }

    @Override
    protected HttpConfig configHttpConfig() {
        HttpConfig config = new HttpConfig();
        config.baseUrl = getBaseURL();
        // A form-encoded UTF-8 body matches the name and value Params built in submitEcard.
        config.contentType = "application/x-www-form-urlencoded;charset=utf-8";
        return config;
    }

    public EcardReturnBean submitEcard(final NewEcardBean bean) throws TaskException {
        com.ralsadex.library.common.params.Params params = new com.ralsadex.library.common.params.Params();
        // Common parameters are added first, and the returned Params replaces the local one, so
        // later parameters go onto whatever object addCommonParams hands back.
        params = CommonParamsBuilder.addCommonParams(params);

        params.addParameter("imei", bean.imei);
        params.addParameter("model", bean.model);
        params.addParameter("email", bean.email);
        params.addParameter("cu", bean.cu);
        params.addParameter("country", bean.country);
        params.addParameter("distributor", bean.distributor);
        params.addParameter("userId", bean.userId);
        params.addParameter("cardNumber", bean.cardNumber);
        params.addParameter("gender", bean.gender);
        params.addParameter("birthDate", bean.birthDate);
        params.addParameter("purchaseTime", bean.purchaseTime);
        params.addParameter("autoActiveTime", bean.autoActiveTime);
        params.addParameter("expiredTime", bean.expiredTime);
        params.addParameter("activeType", bean.activeType);
        params.addParameter("acceptNewsletter", bean.acceptNewsletter);
        params.addParameter("manualCreateTime", bean.manualCreateTime);
        // The bean field phoneNum is sent under the key phoneNumber, not phoneNum.
        params.addParameter("phoneNumber", bean.phoneNum);

        // The endpoint path comes from the setting named EcardInfo, and the final extra argument
        // is null. Any TaskException from doPost propagates to the caller.
        return doPost(getHttpConfig(),
                getSetting("EcardInfo"), params, EcardReturnBean.class,
                null);
    }
}
