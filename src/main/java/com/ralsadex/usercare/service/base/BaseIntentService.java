/*
 * Gives IntentService subclasses a foreground notification on Android 8.0 (API 26) and later.
 * onCreate calls startForeground with a notification built by getForegroundNotification, and that
 * notification's tap intent, from getNotificationClickIntent, opens MainActivity. The channel is
 * created on every onCreate, before the notification that names it is built. The notification id
 * is public so the sibling base services post under the same id.
 */
package com.ralsadex.usercare.service.base;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.ui.activity.main.MainActivity;

/**
 * DESCRIPTION:
 * For services added foreground capability
 */
public abstract class BaseIntentService extends IntentService {
    /**
     * Serves as both the channel id and the builder's channel id, so the channel created in
     * getForegroundNotification always matches the notification posted on it.
     */
    private static final String BASE_INTENT_ID = "BASE_INTENT_ID";
    /**
     * Also used by BaseJobService, BaseService and NPSActivateService, so all post their foreground
     * notification under the same id. startForeground rejects an id of 0, and Android cancels this
     * notification when the service stops, so it keeps clear of id 1, which the e-card reminders
     * use.
     */
    public static final int ID_NOTIFICATION_FOR_FOREGROUND = 20161231;

    /**
     * IntentService uses this name for its worker thread.
     */
    public BaseIntentService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Below API 26 the service stays in the background and no notification is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(ID_NOTIFICATION_FOR_FOREGROUND, getForegroundNotification());
        }
    }

    private Notification getForegroundNotification() {
        Notification notification;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Bundle extras = new Bundle();
            extras.putBoolean("com.bbm.hideable", true);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists adds no second channel, so repeating this
            // on each onCreate still leaves one channel for this id.
            NotificationChannel channel = new NotificationChannel(BASE_INTENT_ID, "baseintentid", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);

            Notification.Builder builder = new Notification.Builder(this, BASE_INTENT_ID)
                    .setChannelId(BASE_INTENT_ID)
                    .setContentTitle("Support Centre")
                    .setContentIntent(getNotificationClickIntent())
                    .addExtras(extras)
                    .setSmallIcon(R.drawable.ic_launcher);

            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentIntent(getNotificationClickIntent())
                    .setSmallIcon(R.drawable.ic_launcher);

            notification = builder.build();
        }

        return notification;
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on each call, updated
     * in place. FLAG_ACTIVITY_NEW_TASK is needed because a service context has no task to start
     * the activity in.
     */
    private PendingIntent getNotificationClickIntent() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
