/*
 * A JobService that picks upload work by job ID: an eCard activation handed to another service by
 * intent, a stored NPS answer, the first saved feedback draft, or battery temperature data.
 * onStartJob always returns true, so a job stays running until jobFinished is called. That call
 * comes from finishJob, either here when there is nothing to do or no network, or from the tasks
 * that receive this service and the JobParameters. When the service is started with a Messenger
 * extra, it sends itself back to the caller. An EcardActivationService registered through
 * setEcardService has its job parameters cleared when the system stops a job.
 */
package com.ralsadex.usercare.service.job;

import android.app.job.JobParameters;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.ralsadex.base.utils.PreferenceUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.usercare.business.battery.BatteryTempUploadTask;
import com.ralsadex.library.component.db.SqliteUtility;
import com.ralsadex.usercare.business.cache.UserCareDB;
import com.ralsadex.usercare.business.nps.NpsUploadTask;
import com.ralsadex.usercare.business.services.bean.FeedBackBean;
import com.ralsadex.usercare.service.EcardActivationService;
import com.ralsadex.usercare.service.base.BaseJobService;
import com.ralsadex.usercare.ui.fragment.services.feedback.SubmitFeedbackTask;
import com.ralsadex.usercare.util.ServiceStarter;

import java.util.List;

public class BackgroundJobService extends BaseJobService {
    private final String TAG = "BackgroundJobService";
    private EcardActivationService ecardService;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        if (intent != null) {
            // The starting intent must carry a Messenger under "messenger". The reply puts this
            // service object in Message.obj so the caller can reach it directly.
            Messenger callback = intent.getParcelableExtra("messenger");
            Message m = Message.obtain();
            // The caller's handler must match this what code to recognise the reply.
            m.what = 1048593;
            m.obj = this;
            try {
                callback.send(m);
            } catch (RemoteException e) {
                Log.e("zc", "Error passing service object back to activity.");
            }
        }
        // Leaves the restart policy to BaseJobService.
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        NLog.i(TAG, "------------------------onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NLog.i(TAG, "------------------------onDestroy");
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        NLog.e("zc", "------------------------onStartJob");
        int jobID = params.getJobId();
        switch(jobID) {
            case 1474530312:
                doUploadEcard(params);
                NLog.i(TAG, "------------------------doUpLoadEcard");
                break;
            case 1474530375:
                doUploadNps(params);
                NLog.i(TAG, "------------------------doUploadNPS");
                break;
            case 1477558838:
                doUploadFeedback(params);
                NLog.i(TAG, "------------------------doUpSendFeedback");
                break;
            case 1477558839:
                BatteryTempUploadTask task = new BatteryTempUploadTask(this, params);
                task.execute();
                break;
            default:
                break;
        }
        // Returning true means the work continues asynchronously, so each handled branch, or the
        // task it starts, must later call finishJob.
        return true;
    }

    public void setEcardService(EcardActivationService ecardService) {
        this.ecardService = ecardService;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        NLog.i(TAG, "------------------------onStopJob");
        // The field is set only after setEcardService has been called. Clearing makes that service
        // drop the parameters of the job that was just stopped.
        if (ecardService != null) {
            ecardService.clearJobParameters();
        }
        // Returning true asks the system to reschedule the stopped job.
        return true;
    }

    private void doUploadNps(JobParameters jp) {
        // An empty or absent preference means there is no answer waiting to be sent.
        String npsAnswer = PreferenceUtils.getString(this, "NPS_answer");

        boolean isNetworkAvailable = NetworkHelper.sharedHelper().isNetworkAvailable();
        if (isNetworkAvailable && !TextUtils.isEmpty(npsAnswer)) {
            //we will upload data.
            NLog.d("======NPS", "Network connected. NPS answer will be uploaded.");
            NpsUploadTask uploadTask = new NpsUploadTask(this, npsAnswer, this, jp);
            uploadTask.execute();
        } else {
            // Rescheduling happens only when an answer is waiting but the network is down. With
            // the network up and an empty answer the result is false. With the network down and an
            // answer of "9" the result is true.
            finishJob(jp, !isNetworkAvailable && !TextUtils.isEmpty(npsAnswer));
        }
    }

    private void doUploadEcard(JobParameters params) {
        if (NetworkHelper.sharedHelper().isNetworkAvailable()) {
            NLog.e("BackgroundJobService", "=== doUpLoadEcard in jobservice");
            // The explicit package limits the action to this app. The JobParameters travel with
            // the intent so the eCard service can finish the job itself.
            Intent startEcardService = new Intent("com.ralsadex.usercare.START_FROM_JOB");
            startEcardService.setPackage(this.getPackageName());
            startEcardService.putExtra("jobParameters", params);
            ServiceStarter.startService(this, startEcardService);
        } else {
            // With no network the job ends and is rescheduled so the upload can be tried again.
            finishJob(params, true);
        }
    }

    private void doUploadFeedback(JobParameters params) {
        SqliteUtility mUserCareDB = UserCareDB.getDB();
        // Produces " com_m_common_key = ? " with "draft" bound to the placeholder, so only rows
        // whose key equals draft are selected.
        String mSelection = String.format(" %s = ? ",
                "com_m_common_key");
        String[] mSelectionArgs = {"draft"};//selectionargs
        List<FeedBackBean> mFeedbackBean = mUserCareDB.selectAll(
                FeedBackBean.class, mSelection, mSelectionArgs);
        // Only the first matching draft is sent per run. A null or empty result leaves
        // feedbackBean null.
        FeedBackBean feedbackBean = null;
        if (mFeedbackBean != null) {
            if (mFeedbackBean.size() != 0) {
                feedbackBean = mFeedbackBean.get(0);
            }
        }

        if(null != feedbackBean){
            // Types 1, 2 and 3 start the same task with the type passed through. Any other type
            // ends the job without rescheduling.
            if(feedbackBean.getmType() == 1){
                SubmitFeedbackTask submitFeedbackTask = new SubmitFeedbackTask(feedbackBean, this, params,
                        1);
                submitFeedbackTask.execute();
            } else if(feedbackBean.getmType() == 2) {
                SubmitFeedbackTask submitFeedbackTask = new SubmitFeedbackTask(feedbackBean, this, params,
                        2);
                submitFeedbackTask.execute();
            } else if(feedbackBean.getmType() == 3) {
                SubmitFeedbackTask submitFeedbackTask = new SubmitFeedbackTask(feedbackBean, this, params,
                        3);
                submitFeedbackTask.execute();
            } else {
                finishJob(params, false);
            }
        } else {
            // With no saved draft there is nothing to upload, and the job is not rescheduled.
            finishJob(params, false);
        }
    }


    /**
     * Public so the upload tasks holding this service can end the job. Passing needsReschedule as
     * true asks the system to run the job again later.
     */
    public void finishJob(JobParameters jobParameters, boolean needsReschedule) {
        jobFinished(jobParameters, needsReschedule);
        NLog.i(TAG, "------------------------jobFinished. ID: " + jobParameters.getJobId());
    }

}
