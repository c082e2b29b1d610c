/*
 * Uploads one feedback entry with its picture attachments as a background work task, then reports
 * the outcome to the job service that started it. sendFeedback turns the picture paths into files
 * and picks a submit call by type. The result goes through onSuccess into handleResult, which
 * deletes saved drafts on a zero code and otherwise sets failed. onFailure also sets failed, and
 * onFinished passes that flag to finishJob.
 */
package com.ralsadex.usercare.ui.fragment.services.feedback;

import android.app.job.JobParameters;

import com.ralsadex.library.component.db.property.Extra;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.support.task.WorkTask;
import com.ralsadex.usercare.business.bean.BaseBean;
import com.ralsadex.usercare.business.cache.UserCareDB;
import com.ralsadex.usercare.business.services.ServicesLogic;
import com.ralsadex.usercare.business.services.bean.FeedBackBean;
import com.ralsadex.usercare.service.job.BackgroundJobService;
import com.ralsadex.usercare.ui.fragment.services.AddReportTabFragment;
import com.ralsadex.usercare.util.FileCleaner;

import java.io.File;

public class SubmitFeedbackTask extends WorkTask<Void, Void, BaseBean> {

    private FeedBackBean feedBack;
    private BackgroundJobService jobService;
    private JobParameters jobParameters;
    /**
     * Selects the submit call: 1 for a problem, 3 for a general question, any other value for a
     * suggestion.
     */
    private int type;
    /**
     * Set by onFailure, or by a null or non-zero result in handleResult; read in onFinished.
     */
    private boolean failed = false;

    public SubmitFeedbackTask(FeedBackBean feedBack, BackgroundJobService jobService,
                              JobParameters jobParameters, int type) {
        this.feedBack = feedBack;
        this.jobService = jobService;
        this.jobParameters = jobParameters;
        this.type = type;
    }

    @Override
    public BaseBean workInBackground(Void... params) throws TaskException {
        return sendFeedback(params);
    }

    public BaseBean sendFeedback(Void... params) throws TaskException {
        String[] pathArr = AddReportTabFragment.getPicPaths(feedBack);
        File[] fileArr = null;
        // With no picture paths, fileArr stays null rather than an empty array, and that null is
        // what the submit call receives.
        if (pathArr.length > 0) {
            fileArr = new File[pathArr.length];
            for (int i = 0; i < fileArr.length; i++) {
                // Each stored path goes through FileCleaner.getRealPath before it becomes a File;
                // the files are not checked for existence here.
                String realPath = FileCleaner.getRealPath(pathArr[i]);
                fileArr[i] = new File(realPath);
            }
        }

        return type == 1 ? ServicesLogic.create(ABizLogic.CacheMode.auto).submitProblem(feedBack, fileArr) :
                type == 3 ? ServicesLogic.create(ABizLogic.CacheMode.auto).submitGeneralQuestion(feedBack, fileArr) :
                ServicesLogic.create(ABizLogic.CacheMode.auto).submitSuggestion(feedBack, fileArr);
    }

    @Override
    protected void onSuccess(BaseBean bean) {
        handleResult(bean);
    }

    @Override
    protected void onFailure(TaskException error) {
        super.onFailure(error);
        failed = true;
    }

    protected void handleResult(BaseBean bean) {
        super.onSuccess(bean);

        // Only code 0 counts as success; a null bean is handled the same way as an error code.
        if (bean != null && bean.getCode() == 0) {
            // delete draft content if submit succeed
            UserCareDB.getDB().deleteAll(new Extra(null, "draft"),
                    FeedBackBean.class);
        } else {
            // mark the job as failed
            failed = true;
        }
    }

    @Override
    protected void onFinished() {
        super.onFinished();
        // Skipped when the task was built without a job service, so in that case no job is
        // finished.
        if (jobService != null) jobService.finishJob(jobParameters, failed);
    }

}
