/*
 * Runs a scheduled job's battery temperature upload as a WorkTask. The background step reads the
 * imei and data extras from the JobParameters, posts them through BatteryTempBiz and returns null.
 * onFailure sets failed, and onFinished reports the job back to BackgroundJobService with that
 * flag. The flag is therefore true there only if onFailure ran first.
 */
package com.ralsadex.usercare.business.battery;

import android.app.job.JobParameters;
import android.os.PersistableBundle;
import android.util.Log;

import com.ralsadex.library.common.params.Params;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.support.task.WorkTask;
import com.ralsadex.usercare.business.bean.BaseBean;
import com.ralsadex.usercare.service.job.BackgroundJobService;

public class BatteryTempUploadTask extends WorkTask{



    private BackgroundJobService jobService;
    private JobParameters jobParameters;
    /**
     * Set only by onFailure and read in onFinished.
     */
    private boolean failed = false;

    @Override
    protected void onSuccess(Object result) {
        // The background step always returns null, so null is delivered here.
        deliverSuccess((BaseBean)result);
    }

    @Override
    public Object workInBackground(Object[] params) throws TaskException {
        // The arguments are only cast and not read; the upload uses the job extras.
        return uploadBatteryTemp((Void[])params);
    }

    public BatteryTempUploadTask(BackgroundJobService mJobService, JobParameters mJobParameters) {
        jobService = mJobService;
        jobParameters = mJobParameters;
    }

    /**
     * Posts the "imei" and "data" job extras. Always returns null, so onSuccess gets null. An
     * upload TaskException is logged and rethrown here, so it reaches onFailure.
     */
    public BaseBean uploadBatteryTemp(Void... params) throws TaskException
    {
        PersistableBundle bundle = jobParameters.getExtras();
        if (bundle != null)
        {
            // Both extras are cast to String; a missing key yields null, which is passed on as the
            // parameter value.
            String imei = (String) bundle.get("imei");
            String data =  (String) bundle.get("data");

            Params param = new Params();
            param.addParameter("imei", imei);
            param.addParameter("data", data);

            Log.i("BatteryTemp", "postBatteryTempInfo params, imei:" + imei + "\ndata:" + data);

            BaseBean result = null;

            try
            {
                // The reply is only logged; the method still returns null.
                result = BatteryTempBiz.getInstance().upload(param);
                if (result != null)
                {
                    Log.i("BatteryTemp", "Network is available, uploadBatteryTempInfo result code:" + result.getCode() + ", result msg:" + result.getMsg());
                }
            }
            catch (TaskException e) {
                Log.i("BatteryTemp", "uploadBatteryTempInfo Exception:" + e.getMessage());
                e.printStackTrace();
                throw e;
            }
        }
        else
        {
            // Nothing is posted and no exception is raised, so failed stays false.
            Log.i("BatteryTemp", "postBatteryTempInfo , bundle is null, this is should not happen!");
        }
        return null;
    }

    @Override
    protected void onFailure(TaskException e) {
        super.onFailure(e);
        failed = true;
    }

    /**
     * Delivers the success message.
     */
    protected void deliverSuccess(BaseBean response) {
        // Calls WorkTask's onSuccess directly; calling this class's onSuccess would loop back
        // here.
        super.onSuccess(response);
    }



    @Override
    protected void onFinished() {
        super.onFinished();
        // Without a job service the job is not reported.
        if (jobService != null) {
            jobService.finishJob(jobParameters, failed);
        }
    }

}
