/*
 * Runs the e-card warranty reminder flow on IntentService's worker thread. onHandleIntent
 * dispatches on the action. ACTIVE_ACTION arms the reminder alarms unless the card is already
 * registered, ALARM_ACTION runs the stage named by the ALARM_TIME_EXTRA value, and RESHOW_ACTION
 * posts the reminder again. Each stage checks a time window measured from the stored SIM insertion
 * time, the network, and the registration state, which may require downloading card info.
 * notifyEcard then either shows notification 1 or defers to 10:00 via scheduleRetry, and the
 * one-day stage also uploads an automatic warranty registration.
 */
package com.ralsadex.usercare.service.ecard;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralsadex.base.utils.PreferenceUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.usercare.app.AppEnvironment;
import com.ralsadex.usercare.app.NotifyConstants;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.ecard.EcardSubmitLogic;
import com.ralsadex.usercare.business.ecard.bean.EcardInfoBean;
import com.ralsadex.usercare.business.ecard.bean.NewEcardBean;
import com.ralsadex.usercare.receiver.EcardNotifyReceiver;
import com.ralsadex.usercare.service.base.BaseIntentService;
import com.ralsadex.usercare.util.DeviceUtils;
import com.ralsadex.usercare.util.EcardUtils;
import com.ralsadex.usercare.util.FeatureSwitches;
import com.ralsadex.usercare.util.DeviceInfoHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EcardNotifyIntentService extends BaseIntentService {
    /**
     * onHandleIntent compares actions against these exact strings.
     */
    public static String ALARM_ACTION = "com.ralsadex.account.card.ecard_notify_intent_service_alarm";

    public static String ACTIVE_ACTION = "com.ralsadex.account.card.ecard_notify_intent_service_active";

    public static String RESHOW_ACTION = "com.ralsadex.account.card.ecard_notify_intent_service_reshow";

    /**
     * Key of the long stage value; a missing extra reads as 0, which matches no stage.
     */
    public static String ALARM_TIME_EXTRA = "com.ralsadex.usercare.ecard.alarm_time";

    private String tag = "EcardNotifyIntentService";

    /**
     * The public no-argument constructor lets the system instantiate the service.
     */
    public EcardNotifyIntentService() {
        super("E-card-service");
    }

    public EcardNotifyIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With the feature switch off, every intent is ignored, including RESHOW_ACTION.
        if (FeatureSwitches.isEwarrantyDisplayEnabled()) {
            NLog.i(tag, "====================onHandleIntent");
            // IntentService can deliver a null intent when it restarts the service after its
            // process was killed; that case is logged and dropped.
            if (intent == null) {
                NLog.i(tag, "====================onHandleIntent : intent is null");
                return;
            }
            String action = intent.getAction();
            if(!TextUtils.isEmpty(action)){
                NLog.i(tag, "====================onHandleIntent : action == : " + action);
                if (ACTIVE_ACTION.equals(action)) {
                    // Without network the registration cannot be checked, so the alarms are armed
                    // anyway. With network, isEcardRegistered may download card info first.
                    if (NetworkHelper.sharedHelper().isNetworkAvailable()) {
                        if (isEcardRegistered()) {
                            NLog.i(tag, "====================onHandleIntent :" + action + " isEcardRegistedByDownload == : ");
                        } else {
                            startAlarmToRegister();
                            NLog.i(tag, "====================onHandleIntent :" + action + " startAlarmToRegister == : ");
                        }
                    } else {
                        startAlarmToRegister();
                        NLog.i(tag, "====================onHandleIntent :" + action + " startAlarmToRegister == : no network");
                    }
                } else if (ALARM_ACTION.equals(action)) {
                    // The Long is unboxed and compared numerically with the int constants, so
                    // 21,600,000 matches SIX_HOURS, while 0 and MAX_TRIGGER match no stage and the
                    // call ends.
                    Long triggerTime = intent.getLongExtra(ALARM_TIME_EXTRA, 0);
                    if (triggerTime == EcardAlarm.SIX_HOURS) {
                        // The 19-hour window covers the six-hour alarm plus a retry deferred from
                        // as late as 22:00 to 10:00: 6 + 12 = 18 hours still passes.
                        if (isWithinRegistrationWindow()) {
                            // A SIM that is not ready, or a different subscriber, ends the whole
                            // flow through cancelAllAlarms.
                            if (isSimReady() && isPhoneNumberUnchanged()) {
                                if (NetworkHelper.sharedHelper().isNetworkAvailable()) {
                                    if (isEcardRegistered()) {
                                        NLog.i(tag, "====================onHandleIntent :" + action + " isEcardRegistedByDownload");
                                    } else {
                                        notifyEcard(triggerTime);
                                        NLog.i(tag, "====================onHandleIntent :" + action + " notifyEcard");
                                    }
                                } else {
                                    NLog.i(tag, "====================onHandleIntent :" + action + " no network");
                                }
                            } else {
                                EcardNotifyHelper.cancelAllAlarms(this);
                                NLog.i(tag, "====================onHandleIntent :" + action + " stopEcardAllNotify");
                            }
                        }
                    } else if (triggerTime == EcardAlarm.ONE_DAY) {
                        // The 37-hour window allows the 24-hour stage plus up to 12 hours of retry
                        // delay, 36 hours in all.
                        if (isWithinExtendedWindow()) {
                            if (NetworkHelper.sharedHelper().isNetworkAvailable()) {
                                if (isEcardRegistered()) {
                                    NLog.i(tag, "====================onHandleIntent :" + action + " isEcardRegistedByDownload");
                                } else {
                                    notifyEcard(triggerTime);
                                    // Runs after notifyEcard whether that showed the notification
                                    // or only scheduled a retry.
                                    autoRegisterEcard();
                                    NLog.i(tag, "====================onHandleIntent :" + action + " notifyEcard");
                                }
                            } else {
                                NLog.i(tag, "====================onHandleIntent :" + action + " no network");
                            }
                        }
                    } else if (triggerTime == EcardAlarm.THREE_DAYS) {
                        // The three-day stage has no window check and no SIM or subscriber check.
                        if (NetworkHelper.sharedHelper().isNetworkAvailable()) {
                            if (isEcardRegistered()) {
                                NLog.i(tag, "====================onHandleIntent :" + action + " isEcardRegistedByDownload");
                                // For an already registered card, isSoftRegistered downloads the
                                // info again and its result decides whether to remind.
                                if (isSoftRegistered()) {
                                    notifyEcard(triggerTime);
                                    NLog.i(tag, "====================onHandleIntent :" + action + " isSolftRegisted");
                                } else {
                                    NLog.i(tag, "====================onHandleIntent :" + action + "not  isSolftRegisted");
                                }
                            } else {
                                notifyEcard(triggerTime);
                                NLog.i(tag, "====================onHandleIntent :" + action + "no  isEcardRegistedByDownload");
                            }
                        } else {
                            NLog.i(tag, "====================onHandleIntent :" + action + " no network");
                        }
                    }
                } else if (RESHOW_ACTION.equals(action)) {
                    // A reshow passes stage 0, so the notification keeps its "later" button.
                    String title = getString(R.string.ecard_notify_activate_warranty_title);
                    String content = getString(R.string.ecard_notify_activate_warranty_content);
                    showNotification(this, title, content, 0);

                }
            }else{
                NLog.i(tag , "====================onHandleIntent : action is null");
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        NLog.i(tag, "====================onBind");
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        NLog.i(tag, "====================onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        NLog.i(tag, "====================onDestroy");
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        NLog.i(tag, "====================onStart");
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NLog.i(tag, "====================onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        NLog.i(tag, "====================setIntentRedelivery");
        super.setIntentRedelivery(enabled);
    }

    private void startAlarmToRegister() {
        // An empty subscriber id makes handleSubscriberChange restart the insertion clock.
        EcardNotifyHelper.handleSubscriberChange(this, AppEnvironment.getSubscriberId());
    }

    // downloads the e-card info for this IMEI if no registration config is stored yet
    private boolean isEcardRegistered() {
        if (!EcardUtils.hasCardRegConfig(this)) {
            EcardUtils.downloadEcardInfo(this, AppEnvironment.getImei());
        }
        // Reads the config again after the download, so a successful download counts as registered
        // within the same call.
        return EcardUtils.hasCardRegConfig(this);
    }

    private boolean isSoftRegistered() {
        // Downloads on every call, so each run of the three-day stage for a registered card makes
        // a network request.
        EcardUtils.downloadEcardInfo(this, AppEnvironment.getImei());
        return EcardUtils.isEcardInfoMissing(this);
    }

    private void notifyEcard(long action) {
        // Outside 10:00 to 21:59 the same stage is rescheduled for the next 10:00, and its checks
        // run again when that alarm fires.
        if(EcardNotifyHelper.isNotifyHours()) {
            showNotification(this, getString(R.string.ecard_notify_activate_warranty_title), getString(R.string.ecard_notify_activate_warranty_content), action);
        }else{
            EcardNotifyHelper.scheduleRetry(this,action);
        }
    }

    private boolean isSimReady() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY passes; absent, locked or unknown states all fail the six-hour
        // stage.
        return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    // true if the saved subscriber id matches the current one, or none was saved
    private boolean isPhoneNumberUnchanged() {
        String lastSubscriberId = PreferenceUtils.getString(EcardNotifyIntentService.this, "key_phone_num");
        String subscriberId = AppEnvironment.getSubscriberId();
        return (!TextUtils.isEmpty(subscriberId) && !TextUtils.isEmpty(lastSubscriberId) && subscriberId.equals(lastSubscriberId)) || TextUtils.isEmpty(lastSubscriberId);
    }

    //show eCard alarm notification bar
    @SuppressLint("ResourceAsColor")
    public void showNotification(Context context, String titleCharSequence, String contentCharSequence, long triggerTime) {
        Log.i(tag, "showNotificationBar");
        // The feature switch and registration are checked again here because callers reach this
        // method with different earlier checks; isEcardRegistered may download card info.
        if (FeatureSwitches.isEwarrantyDisplayEnabled()) {
            if (!isEcardRegistered()) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setAutoCancel(true);
                builder.setWhen(System.currentTimeMillis());
                builder.setTicker(contentCharSequence);
                builder.setContentTitle(titleCharSequence);
                builder.setContentText(contentCharSequence);
                builder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(titleCharSequence).bigText(contentCharSequence));
                builder.setColor(0xff5A7AFC);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Must match the channel created before notify; on API 26 and later a
                    // notification naming a channel that does not exist is not shown.
                    String CHANNEL_ID_ECARD = "CHANNEL_ID_ECARD";
                    builder.setChannelId(CHANNEL_ID_ECARD);
                }
                if (DeviceUtils.isLaModel() || DeviceUtils.isLaCountry()) {
                    builder.setSmallIcon(R.drawable.small_notification_la);
                } else {
                    builder.setSmallIcon(R.drawable.small_notification);
                }
                builder.setDefaults(Notification.DEFAULT_SOUND);

                // broadcast to EcardNotifyReceiver when the notification is clicked
                builder.setContentIntent(createClickIntent(context, 1));
                // broadcast to EcardNotifyReceiver when the notification is deleted
                builder.setDeleteIntent(createDeleteIntent(context, 1));
                // setting button action
                if (triggerTime != EcardAlarm.THREE_DAYS) {
                    // The three-day stage is the last one, so its notification has no "later"
                    // button; the other stages and a reshow keep it.
                    builder.addAction(createAction(context.getString(R.string.dialog_later), createLaterIntent(context, 1)));
                }
                // Request codes are the notification id plus 0 to 3. The four broadcasts differ
                // only in extras, so with a single code FLAG_UPDATE_CURRENT would merge them into
                // one PendingIntent.
                builder.addAction(createAction(context.getString(R.string.push_notification_cancle), createCancelIntent(context, 1)));

                Notification notification = builder.build();
                // This assignment replaces any flags the builder set, leaving only alert-once and
                // auto-cancel.
                notification.flags = Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // The channel must exist before notify is called; creating it again when it
                // already exists changes nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String CHANNEL_ID_ECARD = "CHANNEL_ID_ECARD";
                    String CHANNEL_NAME_ECARD = "CHANNEL_NAME_ECARD";
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID_ECARD, CHANNEL_NAME_ECARD, NotificationManager.IMPORTANCE_DEFAULT);
                    manager.createNotificationChannel(channel);
                }

                // send notification bar
                manager.notify(1, notification);
            }
        }
    }

    private PendingIntent createClickIntent(Context context, int notificationId) {
        // An implicit broadcast on actionNotificationEvent carrying the event name and
        // notification id as extras; the click, delete, later and cancel intents all take this
        // form.
        Intent ecardIntent = new Intent(EcardNotifyReceiver.actionNotificationEvent);
        ecardIntent.putExtra("notify_event",NotifyConstants.ActionNames.contentClickAction);
        ecardIntent.putExtra("notify_id",notificationId);
        PendingIntent operation = PendingIntent.getBroadcast(context, notificationId, ecardIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return operation;
    }

    private PendingIntent createDeleteIntent(Context context, int notificationId) {
        Intent ecardIntent = new Intent(EcardNotifyReceiver.actionNotificationEvent);
        ecardIntent.putExtra("notify_event", NotifyConstants.ActionNames.deleteAction);
        ecardIntent.putExtra("notify_id", notificationId);
        // notificationId + 1 keeps this request code apart from the click intent's.
        PendingIntent operation = PendingIntent.getBroadcast(context, notificationId + 1, ecardIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return operation;
    }

    private NotificationCompat.Action createAction(CharSequence title,PendingIntent intent) {
        // Icon 0 gives the action button no icon.
        return new NotificationCompat.Action(0 , title , intent);
    }

    private PendingIntent createLaterIntent(Context context, int notificationId) {
        Intent ecardIntent = new Intent(EcardNotifyReceiver.actionNotificationEvent);
        ecardIntent.putExtra("notify_event", NotifyConstants.ActionNames.laterClickAction);
        ecardIntent.putExtra("notify_id", notificationId);
        PendingIntent operation = PendingIntent.getBroadcast(context, notificationId + 2, ecardIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return operation;
    }

    private PendingIntent createCancelIntent(Context context, int notificationId) {
        Intent ecardIntent = new Intent(EcardNotifyReceiver.actionNotificationEvent);
        ecardIntent.putExtra("notify_event", NotifyConstants.ActionNames.noneClickAction);
        ecardIntent.putExtra("notify_id", notificationId);
        PendingIntent operation = PendingIntent.getBroadcast(context, notificationId + 3, ecardIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return operation;
    }

    // submit the registration info
    private void uploadEcardInfo(NewEcardBean newEcardBean){
        try {
            // Caching is disabled for the submit; a TaskException is only logged and the
            // submission is not retried here.
            EcardSubmitLogic.create(ABizLogic.CacheMode.disable).submitEcard(newEcardBean);
            NLog.i(tag, "24 Hour auto register 上传信息到惠州  and update success");
        } catch (TaskException e) {
            e.printStackTrace();
            NLog.i(tag, "24 Hour auto register 上传信息到惠州  TaskException");
        }
    }

    private void autoRegisterEcard(){
        // Fills the bean from device and SIM data; email and userId stay empty.
        DeviceInfoHelper mPhoneUtils = new DeviceInfoHelper(this);
        NewEcardBean newEcardBean = new NewEcardBean();
        newEcardBean.imei = AppEnvironment.getImei();
        newEcardBean.cu = mPhoneUtils.getTctCureFlag();
        newEcardBean.model = Build.MODEL;
        newEcardBean.autoActiveTime = System.currentTimeMillis();
        newEcardBean.email = "";
        newEcardBean.country = EcardUtils.getSimCountryIso(this);
        newEcardBean.distributor = EcardUtils.getSimOperatorName(this);
        newEcardBean.userId = "";

        // upload warranty auto register
        String phoneNumber = "12345678900";
        // The warranty start date is today in the device's default time zone.
        long start = System.currentTimeMillis();
        // Day-only date with ASCII digits, for example 2020-03-05.
        String startDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(start));

        int ret = EcardUtils.uploadWarranty(newEcardBean.imei, phoneNumber, startDate, newEcardBean.model);

        // The logs mark -1 as error and 1 as cancel; only 0 leads to further work, and other
        // values are ignored.
        switch(ret){
            case -1:
                NLog.i(tag , "24 Hour auto register 上传信息到惠州ERROR");
                break;
            case 0:
                // On success the card info is downloaded to get the card number; if that returns
                // null, the bean is submitted without one.
                EcardInfoBean hzEcard = EcardUtils.downloadEcardInfo(this,newEcardBean.imei);
                if(hzEcard != null){
                    newEcardBean.cardNumber = hzEcard.mEcardNumber;
                }

                uploadEcardInfo(newEcardBean);

                NLog.i(tag , "24 Hour auto register 上传信息到惠州SUCCESS");
                break;
            case 1:
                NLog.i(tag , "24 Hour auto register 上传信息到惠州CANCLE");
                break;
            default:
                break;
        }
    }

    private boolean isWithinRegistrationWindow() {
        long currentTime = System.currentTimeMillis();
        // With no stored insertion time, the elapsed time is 0 and the window check passes; the
        // same holds in isWithinExtendedWindow.
        long insertSimTime = PreferenceUtils.getLong(this, "key_insert_sim_time", currentTime);
        long WindowLength = EcardAlarm.HOUR_MILLIS * 19;
        return (currentTime - insertSimTime) <=  WindowLength;
    }

    private boolean isWithinExtendedWindow() {
        long currentTime = System.currentTimeMillis();
        long insertSimTime = PreferenceUtils.getLong(this, "key_insert_sim_time", currentTime);
        long WindowLength = EcardAlarm.HOUR_MILLIS * 37;
        return (currentTime - insertSimTime) <= WindowLength;
    }

}
