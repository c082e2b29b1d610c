/*
 * Watches a device's SIM after boot and, once the SIM has been in use long enough, submits an
 * electronic warranty card and posts a notification that opens the activation guide.
 * onStartCommand reads the stored boot count and whether the start came from boot, may queue a
 * delayed check message, and schedules a timer that every three minutes sets readyToInform and
 * asks the handler to run checkInform. checkInform measures time since a stored start time against
 * 6- and 24-hour marks kept in preferences and calls activateCard at the 24-hour mark, which sends
 * the card through EcardSubmitTask. On success a pool thread uploads warranty data and reports
 * back through the handler, which records registration, notifies and stops the service. Progress
 * survives restarts through preference keys, while the imei, simNumber, readyToInform and finished
 * fields hold per-instance state.
 */
package com.ralsadex.usercare.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralsadex.base.utils.PreferenceUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.support.task.WorkTask;
import com.ralsadex.usercare.app.AppEnvironment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.ecard.EcardSubmitLogic;
import com.ralsadex.usercare.business.ecard.bean.EcardReturnBean;
import com.ralsadex.usercare.business.ecard.bean.NewEcardBean;
import com.ralsadex.usercare.service.base.BaseService;
import com.ralsadex.usercare.ui.activity.ecard.EcardActivationGuideActivity;
import com.ralsadex.usercare.util.DeviceUtils;
import com.ralsadex.usercare.util.ServiceStarter;
import com.ralsadex.usercare.util.EcardUtils;
import com.ralsadex.usercare.util.FeatureSwitches;
import com.ralsadex.usercare.util.DeviceInfoHelper;
import com.ralsadex.usercare.util.thread.ThreadPool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class EcardNotificationService extends BaseService {
    /**
     * Channel id that postNotification creates and posts to on API 26 and above.
     */
    String notificationChannelId = "WHETHER_VALIDATION_ID";
    /**
     * Reloaded from "key_boot_count" on every onStartCommand; zero means no start from boot has
     * been counted yet.
     */
    long bootCount = 0;
    /**
     * Filled lazily by isSimActive or activateCard and reused for the card submission.
     */
    String imei;
    String simNumber;
    /**
     * Set only by finishSelf; onDestroy restarts the service whenever this is still false, so any
     * stop that bypasses finishSelf is followed by a new start.
     */
    boolean finished = false;
    /**
     * Gate for checkInform; the timer task sets it true on each run, and the delayed 4097 message
     * sets it when no registration exists yet.
     */
    boolean readyToInform = false;
    /**
     * One timer per service instance, cancelled in onDestroy; each onStartCommand adds another
     * periodic task to it.
     */
    Timer timer = new Timer();

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case 4098:
                    checkInform();
                    break;
                case 4099:
                    EcardUtils.createCardRegConfig(EcardNotificationService.this);
                    showActivationNotification();
                    finishSelf();
                    break;
                case 4100:
                    EcardUtils.createCardRegConfig(EcardNotificationService.this);
                    showActivationNotification();
                    finishSelf();
                    break;
                case 4097:
                    // Drops any other pending 4097 so the registration check below runs once.
                    this.removeMessages(4097);
                    // The registration config exists once an upload result of 0 or 1 has been
                    // handled, so its presence means there is nothing left to do.
                    boolean registered = EcardUtils.hasCardRegConfig(EcardNotificationService.this);
                    if (registered) {
                        finishSelf();
                    } else {
                        readyToInform = true;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Counts checkInform calls for logging only; the post-increment makes the first logged value
     * 0.
     */
    int informCount = 0;

    /**
     * Example with start time T: a check at T+7h with the SIM present and the 6-hour flag unset
     * posts the alarm notification, stores the flag and returns; a later check at T+25h activates
     * even without a SIM. Before the 6-hour flag is stored, any check without a SIM moves the
     * start to now, so the first six hours must pass with a SIM present.
     */
    private void checkInform() {
        //监听模式主要用到3个标志位
        //1、KEY_OVER_SIX_HOURS，这个标志意味着已经走完了6个小时监听了。
        //2、KEY_ORIGINAL_TIME，这个标志意味着开机计算开始时间。
        //3、KEY_OVER_TWENTY_FOUR_HOURS，这个标志意味着已经走完了24小时监听了，至于结果可以根据1来判断。
        NLog.d("EcardNotificationService", "inform times = %d", informCount++);
        // Before the timer or the 4097 message has set the flag, the check does nothing;
        // afterwards an existing registration stops the service.
        if(readyToInform){
            NLog.d("EcardNotificationService", "No return...");
            boolean registered = EcardUtils.hasCardRegConfig(this);
            if (registered) {
                finishSelf();
                return;
            }
        }else {
            NLog.d("EcardNotificationService", "return...");
            return;
        }
        // Both flags are stored in preferences, so stage progress survives service restarts and
        // reboots.
        boolean isSIMFor6HoursTarget = PreferenceUtils.getBoolean(getApplicationContext(), "key_over_six_hours");
        boolean isSIMFor24HoursTarget = PreferenceUtils.getBoolean(getApplicationContext(), "key_over_twenty_four_hours");
        NLog.d("EcardNotificationService", "System.currentTimeMillis() = %d", System.currentTimeMillis());
        NLog.d("EcardNotificationService", "KEY_ORIGINAL_TIME = %d", PreferenceUtils.getLong(getApplicationContext(), "key_original_time", 0L));
        // With no stored start time, the current time is stored as the start. Changing the device
        // clock also shifts this value.
        long originalTime = PreferenceUtils.getLong(getApplicationContext(), "key_original_time", 0L);
        if (originalTime == 0L) {
            originalTime = System.currentTimeMillis();
            PreferenceUtils.saveLong(getApplicationContext(), "key_original_time", originalTime);
        }
        // If the clock was set back before the stored start, this is negative and reaches neither
        // threshold.
        long currentTotalTime = System.currentTimeMillis() - originalTime;
        // 86400000 ms is 24 hours and 21600000 ms is 6 hours; once the 6-hour stage is stored,
        // activation at 24 hours no longer depends on the SIM.
        if (isSIMFor6HoursTarget && currentTotalTime >= 86400000L) {
            NLog.i("EcardNotificationService", "isSIMFor6HoursTarget && currentTotalTime >= EcardConsts.TWENTY_FOUR_HOURS");
            activateCard();
        } else {
            NLog.d("EcardNotificationService", "currentTotalTime = %d", currentTotalTime);
            if (!isSimActive()) {
                NLog.i("EcardNotificationService", "sim is not work.....");
                //设置原始记录时间为当前时间。
                if (currentTotalTime < 21600000L || !isSIMFor6HoursTarget) {
                    PreferenceUtils.saveLong(getApplicationContext(), "key_original_time", System.currentTimeMillis());
                }
            } else {
                NLog.i("EcardNotificationService", "sim is work.....");
                // Reached with 24 hours passed only when the 6-hour flag is unset, for example
                // when no check ran between the 6- and 24-hour marks; the 24-hour flag is stored
                // so later ticks can retry through the check at the end.
                if (currentTotalTime >= 86400000L) {
                    NLog.i("EcardNotificationService", "currentTotalTime >= EcardConsts.TWENTY_FOUR_HOURS");
                    PreferenceUtils.saveBoolean(getApplicationContext(), "key_over_twenty_four_hours", true);
                    activateCard();
                    return;
                } else if (currentTotalTime >= 21600000L) {
                    // The notification is shown only the first time the 6-hour mark is crossed,
                    // because the flag stored next blocks it afterwards.
                    if (!isSIMFor6HoursTarget) {
                        NLog.i("EcardNotificationService", "show notification.....");
                        showAlarmNotification();
                    }
                    PreferenceUtils.saveBoolean(getApplicationContext(), "key_over_six_hours", true);
                    return;
                }
            }
            // Lets a stored 24-hour stage retry activation on later ticks, even after the start
            // time was reset, until the registration config exists.
            if (isSIMFor24HoursTarget) {//当满足该条件大于24小时直接激活
                NLog.i("EcardNotificationService", "当满足该条件大于24小时直接激活");
                if (!EcardUtils.hasCardRegConfig(this)) {
                    activateCard();
                }
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void activateCard() {
        if (TextUtils.isEmpty(imei)) {
            imei = EcardUtils.readImei(AppEnvironment.getAppContext());
        }
        if (DeviceUtils.getSdkInt() >= 23) {
            if (TextUtils.isEmpty(imei)) {
                NLog.i("EcardNotificationService", "UserCareCommonUtils.getVersionSDKINT() >= 23");
                //没有IMEI时无法提交，只做提示并结束服务。
                showAlarmNotification();
                finishSelf();
                return;
            }
        }
        NLog.i("EcardNotificationService", "UserCareCommonUtils.getVersionSDKINT() < 23");
        String serial = android.os.Build.MODEL;
        if (NetworkHelper.sharedHelper().isNetworkAvailable()) {
            String email = "";
            submitEcard(imei, email, serial);
        }
    }

    private void submitEcard(String imeiValue, String email, String modelValue) {
        // With the e-warranty switch off nothing is sent and no registration is recorded, so the
        // service keeps polling.
        if (FeatureSwitches.isEwarrantyDisplayEnabled()) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String cu = new DeviceInfoHelper(this).getTctCureFlag();
            NewEcardBean beanEcardBean = new NewEcardBean();
            beanEcardBean.imei = imeiValue;
            beanEcardBean.cu = cu;
            beanEcardBean.model = modelValue;
            beanEcardBean.email = email;
            // Country and distributor come from the SIM's country ISO code and operator name as
            // reported by TelephonyManager.
            beanEcardBean.country = telephonyManager.getSimCountryIso();
            beanEcardBean.distributor = telephonyManager.getSimOperatorName();
            beanEcardBean.userId = "";
            // Runs asynchronously; the result comes back in EcardSubmitTask, not to this caller.
            new EcardSubmitTask(beanEcardBean).execute();
        }
    }

    /**
     * IMEI and subscriber id are read while either field is empty, then kept for this
     * instance and shared through AppEnvironment. The answer depends only on the stored subscriber
     * id.
     */
    private boolean isSimActive() {
        if (TextUtils.isEmpty(imei) || TextUtils.isEmpty(simNumber)) {
            imei = EcardUtils.readImei(AppEnvironment.getAppContext());
            simNumber = EcardUtils.getSimSubscriberId(AppEnvironment.getAppContext());
            AppEnvironment.setImei(imei);
            AppEnvironment.setSubscriberId(simNumber);
        }
        String simStr = AppEnvironment.getSubscriberId();
        return !TextUtils.isEmpty(simStr);
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    private void finishSelf() {
        NLog.d("EcardNotificationService", "forceFinishSelf.....");
        // Must be set before stopSelf, because onDestroy reads it to decide whether to start the
        // service again.
        finished = true;
        stopSelf();
    }

    @Override
    public void onDestroy() {
        NLog.d("EcardNotificationService", "onDestroy.....");
        super.onDestroy();
        // Stops further timer ticks, so no new 4098 messages are posted after destruction.
        timer.cancel();
        // A stop by the system or by anything other than finishSelf leads to an immediate new
        // start.
        if (!finished) {
            Intent intent = new Intent(this, EcardNotificationService.class);
            ServiceStarter.startService(this, intent);
        }
    }

    /**
     * Uses the boot extra and the stored boot count to choose the first-run path, then always
     * schedules the periodic check.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        bootCount = PreferenceUtils.getLong(getApplicationContext(), "key_boot_count", 0L);
        boolean fromboot = false;
        // On a sticky restart the system passes a null intent, which is treated as not from boot.
        if (intent != null) {
            fromboot = intent.getBooleanExtra("key_from_boot", false);
        }
        //首先查看是否已经激活过了，然后再查看之前是否有启动记录。
        boolean registered = EcardUtils.hasCardRegConfig(this);
        // An existing registration stops the service, but the timer below is still scheduled
        // before the stop completes.
        if (registered) {
            finishSelf();
        } else if (bootCount == 0) {
            //第一次启动，创建首次开机时间，启动次数加1，延迟90秒开始第一次监听。
            if (fromboot) {
                // A first start from boot stores the start time and raises the boot count to 1, so
                // later starts go to the counting branch.
                PreferenceUtils.saveLong(this, "key_original_time", System.currentTimeMillis());
                PreferenceUtils.saveLong(this, "key_boot_count", bootCount + 1);
            }
            if (handler != null && fromboot) {
                handler.sendEmptyMessageDelayed(4097, 90000L);
            } else {
                // A first start not from boot leaves the flag false, but the timer task below sets
                // it true on its first run.
                readyToInform = false;
            }
        } else if (bootCount > 0 && fromboot) {
            //计数加1.
            PreferenceUtils.saveLong(this, "key_boot_count", bootCount + 1);
        }

        //定期执行查看任务。
        timer.schedule(new TimerTask() {

            // Runs on the Timer's thread right away and then every 180000 ms, which is three
            // minutes; it only sets the flag and hands the check to the handler's thread.
            @Override
            public void run() {
                readyToInform = true;
                handler.sendEmptyMessage(4098);
            }
        }, 0, 180000L);

        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, which delivers
        // a null intent to this method.
        return START_STICKY;
    }

    void showActivationNotification() {
        // Uses notification id 1, so each call replaces the previous notification rather than
        // adding another.
        postNotification(getApplicationContext(), getResources().getString(R.string.electronic_card), getResources().getString(R.string.card_info_confirm_tip));
    }

    void showAlarmNotification() {
    }

    /**
     * workInBackground submits ecardBean with caching disabled, and onSuccess passes the returned
     * bean to onActivated; the bean's contents are not inspected.
     */
    class EcardSubmitTask extends WorkTask<Void, Void, EcardReturnBean> {
        NewEcardBean ecardBean;

        public EcardSubmitTask(NewEcardBean bean) {
            super();
            ecardBean = bean;
        }

        @Override
        protected void onPrepare() {
            super.onPrepare();
        }

        @Override
        protected void onSuccess(EcardReturnBean result) {
            this.onActivated(result);
        }

        @Override
        public EcardReturnBean workInBackground(Void... params)
                throws TaskException {
            return requestActivation(params);
        }

        public EcardReturnBean requestActivation(Void... params) throws TaskException {
            return EcardSubmitLogic.create(ABizLogic.CacheMode.disable).submitEcard(ecardBean);
        }

        @Override
        protected void onFailure(TaskException exception) {
            // A failure records no registration, so a later timer tick can call activateCard and
            // submit again.
            super.onFailure(exception);
        }

        /**
         * Calls the base onSuccess directly, because this class overrides onSuccess to call this
         * method. The warranty upload is a blocking call, so it runs on ThreadPool and reports
         * back only through handler messages.
         */
        protected void onActivated(EcardReturnBean result) {
            super.onSuccess(result);
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    String phone = "12345678900";
                    long time = System.currentTimeMillis();
                    // The activation time goes to a separate preference store under
                    // "AutoActivationTime" before the upload, so it is saved even when the upload
                    // fails.
                    PrefsUtils.savePrefLong(EcardNotificationService.this, "AutoActivationTime", time);
                    // Formats the same instant as year-month-day with US locale digits, using the
                    // default time zone.
                    String buyDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
                    int errno = EcardUtils.uploadWarranty(ecardBean.imei, phone, buyDate, ecardBean.model);
                    // Results 0 and 1 reach the handler cases that store the registration config,
                    // notify and call finishSelf; other results store no registration, so polling
                    // continues.
                    switch (errno) {
                        case -1:
                            handler.sendEmptyMessage(4101);
                            break;
                        case 0:
                            NLog.i("EcardNotificationService", "上传信息到惠州SUCCESS");
                            handler.sendEmptyMessage(4099);
                            break;
                        case 1:
                            handler.sendEmptyMessage(4100);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        protected void onFinished() {
            super.onFinished();
        }
    }

    @SuppressLint("ResourceAsColor")
    public void postNotification(Context context, String title, String message) {
        Intent intent = new Intent(context, EcardActivationGuideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ecardFromType", 1);
        NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = 1;
        // Request code 1 with FLAG_UPDATE_CURRENT makes later calls reuse this PendingIntent and
        // update its extras.
        PendingIntent pi = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification nNotification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel nChannel = new NotificationChannel(notificationChannelId, "whethervalidationid", NotificationManager.IMPORTANCE_DEFAULT);
            nManager.createNotificationChannel(nChannel);
            NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this, notificationChannelId);
            nBuilder.setChannelId(notificationChannelId);

            nBuilder.setAutoCancel(true);
            nBuilder.setWhen(System.currentTimeMillis());
            nBuilder.setTicker(message);
            nBuilder.setContentTitle(title);
            nBuilder.setContentText(message);
            nBuilder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(message));
            nBuilder.setColor(0xff5a7afc);
            // Tablets and small screens get a different small icon resource.
            if (DeviceUtils.isTablet() || DeviceUtils.isSmallScreen()) {
                nBuilder.setSmallIcon(R.drawable.small_notification_la);
            } else {
                nBuilder.setSmallIcon(R.drawable.small_notification);
            }
            nBuilder.setDefaults(Notification.DEFAULT_SOUND);
            nBuilder.setContentIntent(pi);
            nNotification = nBuilder.build();

            // Assigning replaces any flags the builder set with these two instead of adding to
            // them.
            nNotification.flags = Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
            NLog.i("EcardNotificationService", "WHETHER_VALIDATION_ID");
        } else {
            NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context);
            nBuilder.setAutoCancel(true);
            nBuilder.setWhen(System.currentTimeMillis());
            nBuilder.setTicker(message);
            nBuilder.setContentTitle(title);
            nBuilder.setContentText(message);
            nBuilder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(message));
            nBuilder.setColor(0xff5a7afc);
            if (DeviceUtils.isTablet() || DeviceUtils.isSmallScreen()) {
                nBuilder.setSmallIcon(R.drawable.small_notification_la);
            } else {
                nBuilder.setSmallIcon(R.drawable.small_notification);
            }
            nBuilder.setDefaults(Notification.DEFAULT_SOUND);
            nBuilder.setContentIntent(pi);
            nNotification = nBuilder.build();

            nNotification.flags = Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
        }
        nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationId = 1;
        // The fixed id 1 replaces an earlier notification posted by this method.
        nManager.notify(notificationId, nNotification);
    }
}
