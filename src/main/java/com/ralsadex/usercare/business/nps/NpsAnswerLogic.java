/*
 * Submits one NPS survey answer to the server as a POST, with the common request parameters and
 * the answer bean as the body. It returns the generic BaseBean reply.
 */
package com.ralsadex.usercare.business.nps;

import com.ralsadex.library.common.params.Params;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.library.support.abiz.HttpConfig;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.usercare.business.bean.BaseBean;
import com.ralsadex.usercare.business.nps.bean.NPSAnswerBean;
import com.ralsadex.usercare.util.CommonParamsBuilder;

public class NpsAnswerLogic extends ABizLogic {

    @Override
    protected HttpConfig configHttpConfig() {
        HttpConfig config = new HttpConfig();
        config.baseUrl = getBaseURL();
        return config;
    }

    public static NpsAnswerLogic getInstance(CacheMode mode) {
        return new NpsAnswerLogic(mode);
    }


    private NpsAnswerLogic() {
        super();
    }

    private NpsAnswerLogic(CacheMode mode) {
        super(mode);
    }


    public BaseBean submitAnswer(NPSAnswerBean answer)
            throws TaskException {
        Params params = new Params();
        params = CommonParamsBuilder.addCommonParams(params);

        // Passes, in order, the instance's HTTP config, the endpoint setting under "npsAnswer",
        // the parameters, the reply type and the answer object.
        return doPost(getHttpConfig(),getSetting("npsAnswer"), params,
                BaseBean.class, answer);
    }


}
