/*
 * Builds request parameters for user-care service endpoints and sends them through the inherited
 * doGet and uploadFile calls, passing the bean class each response is parsed into. Endpoint
 * addresses come from getSetting keys, and several lookups switch keys on the DeviceUtils test or
 * China mode flags. The three feedback submissions send text fields and image files in one upload,
 * then hand the files to FileCleaner. Most calls add the shared fields from CommonParamsBuilder
 * first, but getHotlineList, getContactRegion, getContactRegionBB, getRepairCenter and getTerms
 * send only their own parameters.
 */
package com.ralsadex.usercare.business.services;

import com.ralsadex.library.common.params.Params;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.library.support.abiz.HttpConfig;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.usercare.business.bean.BaseBean;
import com.ralsadex.usercare.business.bean.TermsBean;
import com.ralsadex.usercare.business.services.bean.ContactRegionResult;
import com.ralsadex.usercare.business.services.bean.ContactRegionResultBB;
import com.ralsadex.usercare.business.services.bean.CountryIconListBeans;
import com.ralsadex.usercare.business.services.bean.FeedBackBean;
import com.ralsadex.usercare.business.services.bean.FeedBackHistoryListBeans;
import com.ralsadex.usercare.business.services.bean.HotlineListBean;
import com.ralsadex.usercare.business.services.bean.SingleGlobalStatListBeans;
import com.ralsadex.usercare.business.services.bean.SingleHotlineBean;
import com.ralsadex.usercare.business.services.bean.SingleHotlineResultBB;
import com.ralsadex.usercare.util.CommonParamsBuilder;
import com.ralsadex.usercare.util.DeviceUtils;
import com.ralsadex.usercare.util.FileCleaner;

import java.io.File;

/**
 *
 * ServicesLogic
 */
public class ServicesLogic extends ABizLogic {

    /**
     * Each call builds a new instance bound to the given cache mode; this factory does not use the
     * private no-argument constructor.
     */
    public static ServicesLogic create(CacheMode mode) {
        return new ServicesLogic(mode);
    }

    private ServicesLogic() {
    }

    /**
     * 创建一个使用指定缓存模式的ServicesLogic对象
     *
     * @param cacheMode
     */
    private ServicesLogic(CacheMode cacheMode) {
        super(cacheMode);
    }

    @Override
    protected HttpConfig configHttpConfig() {
        // Only the base URL is set here, with no content type, unlike SelfMenuLogic. The upload
        // methods call this method again, so each upload gets a fresh config object.
        HttpConfig config = new HttpConfig();
        config.baseUrl = getBaseURL();
        return config;
    }

    public HotlineListBean getHotlineList(String vcode, String ts, String code) throws TaskException {
        // vcode, ts and code are sent as given, without the common parameters the other lookups
        // add.
        Params params = new Params();
        params.addParameter("vcode", vcode);
        params.addParameter("ts", ts);
        params.addParameter("code", code);
        // Test mode is checked first and wins. When isTestMode is true, the _test key is used
        // whatever isChinaMode says. Otherwise, China mode picks the _china key and every other
        // case the _global key.
        return DeviceUtils.isTestMode() ? doGet(getSetting("getnewHotline_test"), params, HotlineListBean.class) :  DeviceUtils.isChinaMode() ? doGet(getSetting("getnewHotline_china"), params, HotlineListBean.class) : doGet(getSetting("getnewHotline_global"),params,HotlineListBean.class);
    }

    public BaseBean submitSuggestion(FeedBackBean bean, File[] images) throws TaskException {
        // Sends the common parameters plus topic, description, email and sFrom, along with the
        // images, to the submitSuggestion endpoint.
        Params params = CommonParamsBuilder.addCommonParams(new Params());
        params.addParameter("topic", bean.getmTopic());
        params.addParameter("description", bean.getmContent());
        params.addParameter("email", bean.getmEmail());
        params.addParameter("sFrom", bean.getmSpecFrom());

        BaseBean responseBean = uploadFile(configHttpConfig(), getSetting("submitSuggestion"), params, images,
                BaseBean.class);

        // Cleaning runs only after uploadFile returns normally; if it throws, this line is skipped
        // and the files are left as they are. A null array skips cleaning, but an empty array is
        // still passed to FileCleaner.
        if (images != null) FileCleaner.clean(images);
        return responseBean;
    }

    public BaseBean submitGeneralQuestion(FeedBackBean bean, File[] images) throws TaskException {
        // Same fields as submitSuggestion, sent to the submitGeneralQuestion endpoint instead.
        Params params = CommonParamsBuilder.addCommonParams(new Params());
        params.addParameter("topic", bean.getmTopic());
        params.addParameter("description", bean.getmContent());
        params.addParameter("email", bean.getmEmail());
        params.addParameter("sFrom", bean.getmSpecFrom());
        BaseBean responseBean = uploadFile(configHttpConfig(), getSetting("submitGeneralQuestion"), params, images,
                BaseBean.class);

        if (images != null) FileCleaner.clean(images);
        return responseBean;
    }

    public BaseBean submitProblem(FeedBackBean bean, File[] images) throws TaskException {
        Params params = CommonParamsBuilder.addCommonParams(new Params());
        // Unlike the other two submissions, this sends the issue type under issue and sends no
        // topic.
        params.addParameter("issue", bean.getmIssueType());
        params.addParameter("description", bean.getmContent());
        params.addParameter("email", bean.getmEmail());
        params.addParameter("sFrom", bean.getmSpecFrom());

        BaseBean responseBean = uploadFile(configHttpConfig(), getSetting("submitProblem"), params, images,
                BaseBean.class);

        if (images != null) FileCleaner.clean(images);
        return responseBean;
    }

    public CountryIconListBeans getCountryIcons() throws TaskException {
        Params params = new Params();
        // addCommonParams returns the Params to send, so its result replaces the local reference.
        params = CommonParamsBuilder.addCommonParams(params);
        return doGet(getSetting("getCountryIconsInfo"), params, CountryIconListBeans.class);
    }

    public FeedBackHistoryListBeans getFeedbackHistory() throws TaskException {
        Params params = new Params();
        params = CommonParamsBuilder.addCommonParams(params);
        return doGet(getSetting("getFeedbackHistory"), params, FeedBackHistoryListBeans.class);
    }

    /**
     * 获取服务热线
     */
    public ContactRegionResult getContactRegion() throws Exception {
        // No parameters are sent, and the method declares plain Exception rather than
        // TaskException.
        Params params = new Params();
        // Only test mode switches the key here; there is no China branch.
        return DeviceUtils.isTestMode() ? doGet(getSetting("getContactRegion_test"), params, ContactRegionResult.class) : doGet(getSetting("getContactRegion"), params, ContactRegionResult.class);
    }

    /**
     * 获取服务热线
     */
    public SingleHotlineBean getSingleHotline(String regionCode, String countryCode) throws TaskException {
        Params params = new Params();
        params = CommonParamsBuilder.addCommonParams(params);
        params.addParameter("regionCode", regionCode);
        params.addParameter("countryCode", countryCode);
        // Test mode picks the _test key; otherwise the plain key is used.
        return DeviceUtils.isTestMode() ? doGet(getSetting("getSinglenewHotline_test"), params, SingleHotlineBean.class) : doGet(getSetting("getSinglenewHotline"), params, SingleHotlineBean.class);
    }

    /**
     * BB获取服务热线
     */
    public ContactRegionResultBB getContactRegionBB() throws Exception {
        Params params = new Params();

        // Sent with an empty parameter set; the result type ContactRegionResultBB does not extend
        // BaseServiceBean.
        return doGet(getSetting("getContactRegion_bb"), params, ContactRegionResultBB.class);
    }

    /**
     * BB获取单个国家服务热线
     */
    public SingleHotlineResultBB getSingleHotlineBB(String regionCode, String countryCode) throws TaskException {
        Params params = new Params();
        params = CommonParamsBuilder.addCommonParams(params);
        params.addParameter("regionCode", regionCode);
        params.addParameter("countryCode", countryCode);

        // Same parameters as getSingleHotline, but a single fixed bb key with no test-mode switch.
        return doGet(getSetting("getSinglenewHotline_bb"), params, SingleHotlineResultBB.class);
    }

    /**
     * BB获取单个国家的联系地址
     */
    public SingleGlobalStatListBeans getRepairCenter(String cityCode, String countryCode) throws TaskException {
        Params params = new Params();
        // The cityCode argument is sent under the regionCode parameter name.
        params.addParameter("regionCode", cityCode);
        params.addParameter("countryCode", countryCode);

        return doGet(getSetting("getRepairCenter_bb"), params, SingleGlobalStatListBeans.class);
    }

    /**
     * BB获取条款
     */
    public TermsBean getTerms(String language) throws TaskException {
        Params params = new Params();
        params.addParameter("language", language);
        // type is fixed to bb, so only language varies between calls.
        params.addParameter("type", "bb");

        return doGet(getSetting("getTermsBB"), params, TermsBean.class);
    }

}
