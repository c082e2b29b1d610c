/*
 * Drives the NPS survey notification, and does nothing unless the NPS push switch is on. An NPS
 * alarm broadcast posts the notification with later, cancel and open-survey intents and counts it.
 * A click broadcast from the later or cancel action removes the notification and hands off to
 * NpsAlarmScheduler on a new thread. A shutdown broadcast adds the time since the last start to
 * the elapsed total and stores the shutdown time that BootNotificationReceiver reads after boot.
 * The preference "nps_notification_available" tracks whether the notification is showing and
 * decides which shutdown path runs.
 */
package com.ralsadex.usercare.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.ralsadex.base.utils.PreferenceUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.nps.NpsAlarmScheduler;
import com.ralsadex.usercare.business.nps.NpsNotificationFactory;
import com.ralsadex.usercare.ui.activity.survey.CustomerSurveyActivity;
import com.ralsadex.usercare.util.DeviceUtils;
import com.ralsadex.usercare.util.FeatureSwitches;

public class NPSNotificationReceiver extends BroadcastReceiver {
    /**
     * Set in onReceive and read by the click threads, whose anonymous Runnables read this field
     * when they run.
     */
    private Context appContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        NLog.d("======NPS", "Broadcast received. Intent action: " + intent.getAction());

        if (FeatureSwitches.isNpsPushEnabled()) {
            appContext = context;

            String action = intent.getAction();

            if ("com.ralsadex.usercare.NPS_ACTION_NOTIFICATION".equals(action)) {
                showSurveyNotification(context);
            } else if ("com.ralsadex.usercare.ACTION_NPS_NOTIFICATION_CLICK".equals(action)) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Uses the same id as notify in showSurveyNotification, so this removes the survey
                // notification.
                notificationManager.cancel(20160123);

                // Cleared here so that a later shutdown treats the notification as gone and counts
                // uptime instead of delaying the alarm.
                PreferenceUtils.saveBoolean(context, "nps_notification_available", false);

                String msg = intent.getStringExtra("msg_type");
                // A msg_type other than these two only removes the notification; the scheduler is
                // not called.
                if("later_to_fill_questionnaire".equals(msg)){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            NpsAlarmScheduler npsAlarmScheduler = new NpsAlarmScheduler(appContext);
                            npsAlarmScheduler.delayAlarm();
                        }
                    }).start();

                } else if("refuse_to_complete_questionnaire".equals(msg)){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            NpsAlarmScheduler npsAlarmScheduler = new NpsAlarmScheduler(appContext);
                            npsAlarmScheduler.resumeSurvey();
                        }
                    }).start();
                }
            } else if(Intent.ACTION_SHUTDOWN.equals(action)){
                //Record the shutdown time and account for the elapsed time
                recordShutdown(context);
                // Cleared after recordShutdown has read it, since notifications do not survive a
                // reboot.
                PreferenceUtils.saveBoolean(context,"nps_notification_available",false);
            }
        }
    }

    /**
     * Show the notification for NPS service
     * And also, save it to preference
     * @param context
     */
    private void showSurveyNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent refuseIntent = new Intent("com.ralsadex.usercare.ACTION_NPS_NOTIFICATION_CLICK");
        refuseIntent.putExtra("msg_type", "refuse_to_complete_questionnaire");
        // Both broadcast intents share an action and differ only in the msg_type extra, which
        // PendingIntent matching ignores. The distinct request codes 11 and 12 keep them as two
        // PendingIntents; otherwise FLAG_UPDATE_CURRENT would overwrite one extra with the other.
        PendingIntent pendingIntentCancle = PendingIntent.getBroadcast(context, 11, refuseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        android.support.v4.app.NotificationCompat.Action cancleAction = new NotificationCompat.Action(
                0, context.getString(R.string.push_notification_cancle), pendingIntentCancle
        );

        Intent laterIntent = new Intent("com.ralsadex.usercare.ACTION_NPS_NOTIFICATION_CLICK");
        laterIntent.putExtra("msg_type", "later_to_fill_questionnaire");
        PendingIntent pendingIntentLater = PendingIntent.getBroadcast(context, 12, laterIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        android.support.v4.app.NotificationCompat.Action laterAction = new NotificationCompat.Action(
                0, context.getString(R.string.dialog_later), pendingIntentLater
        );

        Intent intentOK = new Intent(context, CustomerSurveyActivity.class);
        intentOK.putExtra("JumpType", "SupportCenter");
        intentOK.putExtra("url", "file:///android_asset/staticnps/survey.html");
        intentOK.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntentOk = PendingIntent.getActivity(context, 13, intentOK, PendingIntent.FLAG_UPDATE_CURRENT);

        NpsNotificationFactory npsNotificationFactory = new NpsNotificationFactory(context);
        final android.support.v4.app.NotificationCompat.Builder builder = npsNotificationFactory
                .buildNotification(pendingIntentOk, pendingIntentLater, cancleAction, laterAction);

        // From Android O a notification needs a channel; creating a channel whose id already
        // exists leaves it in place, so this runs on every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("CHANNEL_ID_NPS");
            NotificationChannel channel = new NotificationChannel(
                    "CHANNEL_ID_NPS","CHANNEL_NAME_NPS",NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        if (DeviceUtils.isRegionTwo() || DeviceUtils.isRegionOne()) {
            builder.setSmallIcon(R.drawable.small_notification_la);
        } else {
            builder.setSmallIcon(R.drawable.small_notification);
        }
        Notification notification = builder.build();

        notificationManager.notify(20160123, notification);
        // Set after notify so that, from now on, a shutdown delays the alarm instead of adding
        // uptime. The count starts at 0 when absent, so the first notification stores 1.
        PreferenceUtils.saveBoolean(context, "nps_notification_available", true);
        incrementAlarmCount(context);
        NLog.d("======NPS", "NPS survey notification send.");
    }

    /**
     * Count the survey notifications that have been shown
     * @param context
     */
    private void incrementAlarmCount(Context context) {
        int alarmCount = PreferenceUtils.getIntWithDefault(context, "nps_alarm_count",0);
        alarmCount++;
        PreferenceUtils.saveInt(context, "nps_alarm_count", alarmCount);
    }

    /**
     * Record the shutdown time
     * @param context
     */
    private void recordShutdown(Context context) {
        boolean isNotificationOn = PreferenceUtils.getBoolean(context, "nps_notification_available");
        if (isNotificationOn) {
//            Here notification is on
//            Delay the alarm directly
            NpsAlarmScheduler npsAlarmScheduler = new NpsAlarmScheduler(context);
            npsAlarmScheduler.delayAlarm();
        } else {
//            Notification is off: add the uptime since the recorded start
//            to the total elapsed time
            long timeForComparison = SystemClock.elapsedRealtime();
            long timeStart = PreferenceUtils.getLong(context, "NPS_real_time_start", timeForComparison);
            long timeElapsed = PreferenceUtils.getLong(context, "NPS_elapsed_time_total", 0L);
            // Example: an uptime of 500,000 ms, a start of 200,000 and a total of 1,000,000 give
            // 1,300,000. With no stored start, the default is the current uptime and nothing is
            // added. After BootNotificationReceiver sets the start to 0, the whole uptime since
            // boot is added.
            timeElapsed = timeForComparison - timeStart + timeElapsed;
            PreferenceUtils.saveLong(context, "NPS_elapsed_time_total", timeElapsed);
        }
//        In both cases, save the shutdown time
        long shutDownTime = System.currentTimeMillis();
        PreferenceUtils.saveLong(context, "nps_device_shut_down_time", shutDownTime);
        NLog.i("======NPS", "Shutdown time: " + shutDownTime);
    }
}
