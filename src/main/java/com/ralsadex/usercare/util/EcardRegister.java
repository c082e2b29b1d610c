/*
 * Runs e-card registration as a chain of three background tasks. registerEcard checks the IMEI and
 * starts PostEcardForHzTask, which uploads warranty data. Its success starts GetEcardNumberTask,
 * which loads the card number and builds a NewEcardBean. That task's success starts PostEcardTask
 * to submit the bean. The account bean given at construction feeds every step, and the optional
 * listener hears onRegisterStart before the upload, then an outcome callback from whichever step
 * ends the chain; scheduleBackgroundJob is a separate static helper for BackgroundJobService.
 */
package com.ralsadex.usercare.util;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.common.utils.DateUtils;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.support.task.WorkTask;
import com.ralsadex.usercare.app.AppEnvironment;
import com.ralsadex.usercare.business.ecard.EcardSubmitLogic;
import com.ralsadex.usercare.business.ecard.bean.EcardAccountBean;
import com.ralsadex.usercare.business.ecard.bean.EcardReturnBean;
import com.ralsadex.usercare.business.ecard.bean.NewEcardBean;
import com.ralsadex.usercare.service.job.BackgroundJobService;

public class EcardRegister {
    private static final String tag = EcardRegister.class.getSimpleName();
    /**
     * Optional; every callback site checks for null, so registration runs silently without one.
     */
    private RegisterListener listener;
    /**
     * Source of email, purchase date, phone, gender, birth date and newsletter choice for both the
     * warranty upload and the submitted bean.
     */
    private EcardAccountBean accountBean;

    public EcardRegister(RegisterListener listener, EcardAccountBean ecardAccountBean) {
        this.listener = listener;
        this.accountBean = ecardAccountBean;
    }

    /**
     * Starts the chain; when the IMEI check fails it reports onRegisterFailed directly, without
     * onRegisterStart ever being called.
     */
    public void registerEcard(Context context) {
        String imei = AppEnvironment.getImei();
        if (TextUtils.isEmpty(imei) || !EcardUtils.isValidImei(imei)) {
            Log.e(tag, "IMEI is abnormal: " + imei);
            if (listener != null) {
                listener.onRegisterFailed();
            }
            return;
        }
        // Only the first task is started here; each later task is launched from the previous
        // task's onSuccess, so the steps run strictly in order.
        PostEcardForHzTask getEcardNumber = new PostEcardForHzTask(context);
        getEcardNumber.execute();
    }

    /**
     * Uses a fixed job id, so scheduling again replaces a pending job with that id rather than
     * adding another; the job waits at least 500 ms, needs any network connection and is persisted
     * across reboots.
     */
    public static void scheduleBackgroundJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName mJobComponent = new ComponentName(context, BackgroundJobService.class);
        JobInfo jobInfo = new JobInfo.Builder(1474530312, mJobComponent)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPersisted(true)
                .setMinimumLatency(500).build();
        jobScheduler.schedule(jobInfo);
    }

    /**
     * Final step of the chain: submits the assembled bean through EcardSubmitLogic with the cache
     * mode set to disable, and maps the returned code to the listener.
     */
    class PostEcardTask extends WorkTask<Void, Void, EcardReturnBean> {
        NewEcardBean ecardBean;

        public PostEcardTask(NewEcardBean ecardBean) {
            this.ecardBean = ecardBean;
        }

        @Override
        public EcardReturnBean workInBackground(Void... voids) throws TaskException {
            NLog.e("ecard","PostEcardTaskSZ workInBackground");
            EcardReturnBean result = EcardSubmitLogic.create(ABizLogic.CacheMode.disable).submitEcard(ecardBean);
            return result;
        }

        @Override
        protected void onFailure(TaskException e) {
            NLog.e("ecard","PostEcardTaskSZ onFailure");
            e.printStackTrace();
            super.onFailure(e);
            if (listener != null) {
                listener.onRegisterFailed();
            }
        }

        @Override
        protected void onSuccess(EcardReturnBean ecardReturnBean) {
            NLog.e("ecard","PostEcardTaskSZ onSuccess");
            super.onSuccess(ecardReturnBean);
            // Codes 0 and 1 both count as a successful registration; any other code, e.g. 2,
            // reports failure.
            if (ecardReturnBean.code == 0 || ecardReturnBean.code == 1) {
                if (listener != null) {
                    listener.onRegisterSuccess();
                }
            } else {
                if (listener != null) {
                    listener.onRegisterFailed();
                }
            }
        }
    }

    /**
     * Middle step: loads card data for the IMEI, then fills a NewEcardBean from device, SIM and
     * account values and hands it to PostEcardTask.
     */
    public class GetEcardNumberTask extends WorkTask<Void, Void, String[]> {
        Context context;
        String imei;
        String email;

        public GetEcardNumberTask(Context context, String imei, String email) {
            this.context = context;
            this.imei = imei;
            this.email = email;
        }

        @Override
        public String[] workInBackground(Void... voids) throws TaskException {
            NLog.e("ecard","GetEcardNumber workInBackground");
            // EcardStorage returns the number, creation date, bind email and purchase time in that
            // order, reading the local file first and downloading when that file is incomplete.
            String[] numbers = EcardStorage.getEcardInfo(context, imei);
            return numbers;
        }

        @Override
        protected void onFailure(TaskException e) {
            super.onFailure(e);
            NLog.e("ecard","GetEcardNumber onFailure");
            if (listener != null) {
                listener.onRegisterFailed();
            }
        }

        @Override
        protected void onSuccess(String[] s) {
            NLog.e("ecard","GetEcardNumber onSuccess");
            super.onSuccess(s);
            // Any exception while reading device data or building the bean ends the chain with
            // onRegisterFailed rather than escaping the callback.
            try {
                DeviceInfoHelper deviceInfoHelper = new DeviceInfoHelper(context);
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                NewEcardBean bean = new NewEcardBean();
                bean.imei = imei;
                bean.cu = deviceInfoHelper.getTctCureFlag();
                bean.model = android.os.Build.MODEL;
                bean.email = email;
                bean.country = telephonyManager.getSimCountryIso();
                bean.distributor = telephonyManager.getSimOperatorName();
                bean.userId = "";
                bean.acceptNewsletter = accountBean.getAcceptNewsletter();
                bean.activeType = 0;
                bean.manualCreateTime = System.currentTimeMillis();
                bean.gender = accountBean.getAccountGender();
                bean.purchaseTime = accountBean.getDataPurchase();
                bean.birthDate = accountBean.getDataBirth();
                bean.phoneNum = accountBean.getPhoneNum();
                // Only the first entry, the card number, is used; the date, email and purchase
                // time loaded alongside it are not read here.
                bean.cardNumber = s[0];
                PostEcardTask postEcardTask = new PostEcardTask(bean);
                postEcardTask.execute();
            } catch (Exception e) {
                if (listener != null) {
                    listener.onRegisterFailed();
                }
                e.printStackTrace();
                NLog.e("ecard","exception :" + e.getMessage());
            }
        }
    }

    /**
     * First step: uploads warranty data and, unless the result is -1, starts GetEcardNumberTask.
     */
    class PostEcardForHzTask extends WorkTask<Void, Void, Integer> {
        Context context;
        String date;

        public PostEcardForHzTask(Context context) {
            super();
            this.context = context;
            // The date is fixed when the task is built, formatted as yyyy-MM-dd, and later sent in
            // the device id field.
            date = DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
        }

        /**
         * onRegisterStart fires here, ahead of the background work, so listeners can react before
         * the upload begins.
         */
        @Override
        protected void onPrepare() {
            super.onPrepare();
            if (listener != null) {
                listener.onRegisterStart();
            }
        }

        @Override
        public Integer workInBackground(Void... voids) throws TaskException {
            NLog.e("ecard", "PostEcardForHZTask workInBackground");
            String imei = AppEnvironment.getImei();
            String iccid = "12345678900";
            String deviceId = date;
            String devideType = Build.MODEL;
            String emailAddress = accountBean.getAccountName();
            // The account's purchase date is reformatted to yyyy-MM-dd for the upload, and the
            // account name is sent both as the email address and as the user name.
            String dataOfPurchase = DateUtils.formatDate(accountBean.getDataPurchase(), "yyyy-MM-dd");
            String userName = accountBean.getAccountName();
            String phoneNum = accountBean.getPhoneNum();
            return EcardUtils.uploadWarrantyWithEmailAndPhone(imei, iccid, deviceId, devideType, emailAddress, dataOfPurchase, userName, phoneNum);
        }

        @Override
        protected void onSuccess(Integer integer) {
            super.onSuccess(integer);
            // A result of -1 counts as failure; any other value, including 0, lets the chain
            // continue.
            if (-1 == integer) {
                if (listener != null) {
                    listener.onRegisterFailed();
                }
                return;
            }
            NLog.e("ecard", "PostEcardForHZTask onSuccess");
            // The IMEI is read again from AppEnvironment rather than passed along, and the account
            // name is passed as the email.
            GetEcardNumberTask getEcardNumber = new GetEcardNumberTask(context, AppEnvironment.getImei(), accountBean.getAccountName());
            getEcardNumber.execute();
        }

        @Override
        protected void onFailure(TaskException e) {
            NLog.e("ecard", "PostEcardForHZTask onFailure");
            super.onFailure(e);
            if (listener != null) {
                listener.onRegisterFailed();
            }
        }
    }

    /**
     * onRegisterSuccess comes only after PostEcardTask receives code 0 or 1; every other ending of
     * the chain reports onRegisterFailed.
     */
    public interface RegisterListener {
        void onRegisterFailed();

        void onRegisterSuccess();

        void onRegisterStart();
    }
}
