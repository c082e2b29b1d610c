/*
 * Server calls for the FAQ feature, built on ABizLogic with a form-encoded UTF-8 config.
 * fetchHotFaqs sends a GET with the device model, the caller's data version and the language, and
 * parses a FaqResultBean. uploadFaq posts the shared common parameters together with an upload
 * bean and parses a BaseBean. Endpoint paths come from named settings.
 */
package com.ralsadex.usercare.business.faq;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.library.support.abiz.HttpConfig;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.usercare.business.bean.BaseBean;
import com.ralsadex.usercare.business.faq.bean.FaqResultBean;
import com.ralsadex.usercare.business.faq.bean.FaqUploadBean;
import com.ralsadex.usercare.util.CommonParamsBuilder;
import com.ralsadex.usercare.util.DeviceUtils;

public class FaqWebLogic extends ABizLogic {

	private FaqWebLogic() {
	}

	public static FaqWebLogic create() {
		return new FaqWebLogic();
	}

	@Override
	protected HttpConfig configHttpConfig() {
		HttpConfig config = new HttpConfig();
		config.baseUrl = getBaseURL();
		config.contentType = "application/x-www-form-urlencoded;charset=utf-8";
		return config;
	}

	public FaqResultBean fetchHotFaqs(String dataVersion, String language)
			throws TaskException {

		// No common parameters are added here; only model, dataVersion and language are sent.
		String model = DeviceUtils.getDeviceModel();
		com.ralsadex.library.common.params.Params params = new com.ralsadex.library.common.params.Params();
		params.addParameter("model", model);
		params.addParameter("dataVersion", dataVersion);
		params.addParameter("language", language);
		NLog.e("Alex", "getModelHotFAQs, lang:" + language + " ,model:" + model
				+ " ,versionCode:" + dataVersion);
		// The endpoint comes from the setting getModelHotFAQs, and any TaskException from doGet
		// propagates to the caller.
		return doGet(getSetting("getModelHotFAQs"), params,
				FaqResultBean.class);

	}

	public BaseBean uploadFaq(FaqUploadBean faqUploadBean) throws TaskException {
		com.ralsadex.library.common.params.Params params = new com.ralsadex.library.common.params.Params();

		// 加入公参
		params = CommonParamsBuilder.addCommonParams(params);

		// The upload bean is the last doPost argument, in the position where submitEcard passes
		// null. The form parameters carry only the common set.
		return doPost(getHttpConfig(), getSetting("uploadFaq"), params,
				BaseBean.class, faqUploadBean);
	}

}
