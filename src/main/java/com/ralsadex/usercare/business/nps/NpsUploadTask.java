/*
 * Uploads an NPS answer given as JSON text in the background, then reports the result. On success
 * it clears the stored answer; on failure it saves it again for a later try. When built with a
 * WebView it calls the page's successProcess or failProcess script. When built with a job service
 * it ends that job, passing whether the upload failed.
 */
package com.ralsadex.usercare.business.nps;

import android.app.job.JobParameters;
import android.content.Context;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.ralsadex.base.utils.PreferenceUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.support.task.WorkTask;
import com.ralsadex.usercare.business.bean.BaseBean;
import com.ralsadex.usercare.business.nps.bean.NPSAnswerBean;
import com.ralsadex.usercare.service.job.BackgroundJobService;

public class NpsUploadTask extends WorkTask {

    private String answerJson;
    private Context context;
    private WebView webView;
    private JobParameters jobParams;
    private BackgroundJobService jobService;
    /**
     * Set only by the success and failure handlers, and read in onFinished when the job is ended.
     */
    private boolean uploadFailed = false;

    public NpsUploadTask(Context context, String answerJson, BackgroundJobService jobService, JobParameters jobParams) {
        this.answerJson = answerJson;
        this.context = context;
        this.jobService = jobService;
        this.jobParams = jobParams;
    }

    public NpsUploadTask(Context context, String answerJson, WebView webView) {
        this.answerJson = answerJson;
        this.context = context;
        this.webView = webView;
    }

    public NpsUploadTask(Context context, String answerJson) {
        this(context, answerJson, (WebView) null);
    }

    @Override
    protected void onSuccess(Object object) {
        BaseBean resultBean = (BaseBean) object;
        handleUploadSuccess(resultBean);
    }

    @Override
    public Object workInBackground(Object... params) throws TaskException {
        return uploadAnswer((Void[]) params);
    }

    public BaseBean uploadAnswer(Void... params)
            throws TaskException {
        NPSAnswerBean npsAnswerBean = null;
        // Cuts away wrapping text around the object. A quoted string such as "{\"score\":9}" keeps
        // the part from the first { to the last }, and removing every backslash then gives
        // {"score":9}.
        if (!answerJson.startsWith("{")) {
            answerJson = answerJson.substring(answerJson.indexOf("{"), answerJson.lastIndexOf("}") + 1);
        }
        if (answerJson.contains("\\"))
            answerJson = answerJson.replace("\\", "");

        try {
            npsAnswerBean = JSON.parseObject(answerJson, NPSAnswerBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
            // JSON that cannot be parsed is reported as a TaskException carrying the resultIllegal
            // error.
            throw new TaskException(TaskException.TaskError.resultIllegal.toString());
        }
        return NpsAnswerLogic.getInstance(ABizLogic.CacheMode.disable).submitAnswer(npsAnswerBean);
    }

    protected void handleUploadSuccess(BaseBean result) {

        super.onSuccess(result);
        // Overwrites the stored answer with an empty string once the server reply arrives.
        PreferenceUtils.saveStringValue(context, "NPS_answer", "");
        if (webView != null) {
            // post queues the script call onto the WebView's own thread, where WebView methods
            // must run.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:successProcess()");
                    NLog.e("======NPS", "Call back js:success.");
                }
            });
        }

        uploadFailed = false;
        NLog.d("======NPS", "Upload answer success! ");
    }

    @Override
    protected void onFailure(TaskException exception) {
        super.onFailure(exception);
        // Saves answerJson after any trimming done in uploadAnswer, since that method overwrites
        // the field.
        PreferenceUtils.saveStringValue(context, "NPS_answer", answerJson);

        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:failProcess()");
                    NLog.i("======NPS", "Call back js:failed.");
                }
            });
        }

        uploadFailed = true;
        NLog.d("======NPS", "Upload answer failed. Data saved.");
    }

    @Override
    protected void onFinished() {
        super.onFinished();
        if (jobService != null) {
            // jobParams is non-null whenever jobService is, because only the first constructor
            // sets both.
            jobService.finishJob(jobParams, uploadFailed);
        }
    }
}
