/*
 * Turns a push bundle into a notification, an alarm change, or both, depending on its int type.
 * showPush reads title, message, url, id and type, then under a lock posts a notification built by
 * buildNotification and createBuilder, schedules or cancels alarms through MyPushAlarmManager, or
 * does both. The NotificationManager sits in a static field that ensureChannel fills, and showPush
 * and cancelNotification call ensureChannel before using it.
 */
package com.ralsadex.usercare.business.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.usercare.app.MyApplication;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.push.MyPushAlarmManager;
import com.ralsadex.usercare.ui.activity.survey.CustomerSurveyActivity;
import com.ralsadex.usercare.util.DeviceUtils;

/**
 * notification tool class
 *
 */
public class PushNotifier {


    private String tag = "NotificationManager";
    private String logPrefix = "DEV.LOG \n";

    private Bitmap largeIcon;
    /**
     * Keeps one instance's notify and alarm calls from interleaving; the lock is per instance,
     * while manager is shared by all instances.
     */
    private Object lock = new Object();

    static NotificationManager manager;
    
    /**
     * A null bundle leaves the title empty, so nothing below runs and data is never touched.
     */
    public void showPush(Context context, Bundle data) {
        ensureChannel();
        String title = "";
        String message = "";
        String url = "";
        int notifyId = 0;
        int type = 0;
        if (data != null) {
            title = data.getString("title");
            message = data.getString("message");
            url = data.getString("url");
            notifyId = data.getInt("id");
            type = data.getInt("type");
            // Resets the action code in the caller's bundle; createActionIntent later overwrites
            // it in the same bundle.
            data.putInt("action", 0);
        }
        if (!TextUtils.isEmpty(title)) {
            NLog.e(tag, logPrefix
                    + "doPushNotify with title = %s and message = %s and url = %s and notifyId = %s and type = %s", title,
                    message, url, notifyId, type);
            // A missing or zero id becomes the current millis cast to int, which may be negative
            // after truncation. It is written back so the alarm scheduled below uses the same id.
            if (notifyId == 0) {
                notifyId = (int) System.currentTimeMillis();
                data.putInt("id", notifyId);
            }
            NLog.i(tag, logPrefix + " begin sendNotification title = %s, message = %s,url = %s , id = %s", title,
                    message, url, notifyId);

            synchronized (lock) {

                // Types 4 and 5 notify now and re-arm the alarm for 12 hours later (43200000 ms =
                // 12 × 3600000), and only 5 adds buttons. Type 3 skips the notification, becomes
                // type 5 and arms the alarm. Types 1 and 2 cancel this id's alarm, type 6 arms one
                // at an absolute time, and other types do nothing.
                switch (type) {

                case 4:
                    manager.notify(notifyId, buildNotification(context, data, title, message, url, false, notifyId));
                    MyPushAlarmManager.getInstance().scheduleAlarm(
                            context,
                            43200000L,
                            data);
                    break;
                case 5:
                    manager.notify(notifyId, buildNotification(context, data, title, message, url, true, notifyId));
                    MyPushAlarmManager.getInstance().scheduleAlarm(
                            context,
                            43200000L,
                            data);
                    break;
                case 3:
                    data.putInt("type", 5);
                    MyPushAlarmManager.getInstance().scheduleAlarm(
                            context,
                            43200000L,
                            data);
                    break;
                case 1:
                case 2:
                    MyPushAlarmManager.getInstance().cancelAlarm(notifyId, context);
                    break;
                case 6:
                    // needPushTime is absolute epoch millis, as scheduleAlarm treats type 6; when
                    // it is absent, the alarm fires one second from now.
                    MyPushAlarmManager
                            .getInstance()
                            .scheduleAlarm(
                                    context,
                                    data.getLong("needPushTime", System.currentTimeMillis() + 1000L),
                                    data);
                    break;

                default:
                    break;
                }
            }
        }
    }

    /**
     * Tapping opens CustomerSurveyActivity, clearing the activities above it, with the bundle, a
     * url extra when url is non-empty, and whether the app was visible at build time.
     */
    private Notification buildNotification(Context context, Bundle data, String title, String message, String url,boolean needAction,int notifyId) {
        NLog.e(tag, logPrefix
                + "getNotification with title = %s and message = %s and url = %s and needAction = %s", title,
                message, url, needAction);
        Intent intent;
        boolean isAppVisible = DeviceUtils.isAppVisible(context, context.getPackageName());
        intent = new Intent(context, CustomerSurveyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("JumpType", "SupportCenter");
        intent.putExtra("AppVisible", isAppVisible);

        intent.putExtra("data", data);
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("url", url);
        }

        NotificationCompat.Builder builder = createBuilder(context, title, message,
                intent);
        builder.setPriority(Notification.PRIORITY_MAX);
        // Each button writes its action code (2, then 3) into the shared bundle; in showPush,
        // scheduleAlarm later sets it back to 0.
        if(needAction) {
            builder.addAction(
                    0,         
                    context.getString(R.string.push_notification_cancle),
                    createActionIntent(context,data,notifyId,2));
            builder.addAction(
                    0,       
                    context.getString(R.string.dialog_later),
                    createActionIntent(context,data,notifyId,3));
        }
        // Must match the channel id that ensureChannel creates on Android O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("CHANNEL_ID_PUSH");
        }

        return builder.build();
        
    }

    /**
     * Builds the shared notification base: big-text style for long messages, default sound, lights
     * and vibration, and a tap PendingIntent for the given intent.
     */
    public NotificationCompat.Builder createBuilder(Context context, String title, String message,
            Intent intent) {
        
        NLog.e(tag, logPrefix
                + "getNotifyBuilder with title = %s and message = %s", title, message);
        
        // Current millis as the request code gives each tap intent its own PendingIntent, so
        // FLAG_UPDATE_CURRENT leaves the extras of earlier notifications alone.
        PendingIntent pi = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.setBigContentTitle(title).bigText(message);

        if (largeIcon == null) {
            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(message)
                .setStyle(bigStyle)
                .setAutoCancel(true)
                .setOngoing(true)
                .setSound(defaultRingtoneUri)
                .setContentIntent(pi);

        // The small icon variant depends on DeviceUtils.isLaBuild or isLaDevice.
        if (DeviceUtils.isLaBuild() || DeviceUtils.isLaDevice()) {
            builder.setSmallIcon(R.drawable.small_notification_la);
        } else {
            builder.setSmallIcon(R.drawable.small_notification);
        }
        return builder;
    }

    private PendingIntent createActionIntent(Context context,Bundle data, int notifyId, int action) {
        // Uses a broadcast action of its own, separate from the alarm action, so button taps and
        // alarms arrive as different broadcasts.
        Intent intent = new Intent("com.ralsadex.usercare.alrmreciver.action");
        data.putInt("action", action);
        intent.putExtra("data", data);
        // Adding current millis and the action gives each button a distinct PendingIntent, so
        // FLAG_UPDATE_CURRENT leaves earlier ones alone. The int sum wraps on overflow.
        int requestCode = notifyId+(int)System.currentTimeMillis()+action;
        
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        
        NLog.e(tag, logPrefix
                + "getIntent with notifyId = %s and action = %s and requestCode = %s", notifyId, action,requestCode);
        return pi;
    }

    
    /**
     * ensureChannel fetches the shared manager first, so this works even when no notification has
     * been shown yet.
     */
    public void cancelNotification(int notifyId) {
        ensureChannel();
        manager.cancel(notifyId);
    }

    /**
     * Fetches the manager from the application context once. On O and later it recreates the push
     * channel on every call with the same id and default importance.
     */
    private void ensureChannel() {
        if (manager == null) {
            manager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "CHANNEL_ID_PUSH",
                    "CHANNEL_NAME_PUSH",
                    NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
    }

    public static PushNotifier create() {
        return new PushNotifier();
    }

}
