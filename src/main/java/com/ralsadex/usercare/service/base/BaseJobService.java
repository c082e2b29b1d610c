/*
 * Applies the foreground setup of BaseIntentService to JobService subclasses. From API 26,
 * onCreate promotes the service with a notification on the BASE_JOB_ID channel, under the id
 * shared with the other base services, and tapping it opens MainActivity.
 */
package com.ralsadex.usercare.service.base;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobService;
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
public abstract class BaseJobService extends JobService {
    @Override
    public void onCreate() {
        super.onCreate();

        // onCreate runs before any onStartJob, so the notification is up for the whole life of the
        // job service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(BaseIntentService.ID_NOTIFICATION_FOR_FOREGROUND, getForegroundNotification());
        }
    }

    private Notification getForegroundNotification() {
        Notification notification;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is kept local and differs from the intent-service and plain-service
            // channels, so each base class gets its own channel in the app's notification
            // settings.
            final String BASE_JOB_ID = "BASE_JOB_ID";
            Bundle extras = new Bundle();
            extras.putBoolean("com.bbm.hideable", true);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The second argument is the channel name the user sees in the app's notification
            // settings.
            NotificationChannel channel = new NotificationChannel(BASE_JOB_ID, "basejobid", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);

            Notification.Builder builder = new Notification.Builder(this, BASE_JOB_ID)
                    .setChannelId(BASE_JOB_ID)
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
     * Same request code 0 and the same target activity and flags as the other base classes, so
     * within the app they all resolve to one shared PendingIntent.
     */
    private PendingIntent getNotificationClickIntent() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
