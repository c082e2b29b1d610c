/*
 * Gives a plain Service the same foreground behaviour as BaseIntentService. On API 26 and later,
 * onCreate calls startForeground with the shared notification id and a notification on the BASE_ID
 * channel. Subclasses that override onCreate must call super.onCreate so this step still runs.
 */
package com.ralsadex.usercare.service.base;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.ui.activity.main.MainActivity;

/**
 * DESC:
 * For services added foreground capability
 */
public abstract class BaseService extends Service {
    /**Called when service is created */
    @Override
    public void onCreate() {
        super.onCreate();
        // Checked at run time because NotificationChannel and the two-argument
        // Notification.Builder exist only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(BaseIntentService.ID_NOTIFICATION_FOR_FOREGROUND, getForegroundNotification());
        }
    }

    private Notification getForegroundNotification() {
        Notification notification;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String BASE_ID = "BASE_ID";
            Bundle extras = new Bundle();
            extras.putBoolean("com.bbm.hideable", true);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel name "baseid" is the text the user sees for this channel in the app's
            // notification settings.
            NotificationChannel channel = new NotificationChannel(BASE_ID, "baseid", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);

            Notification.Builder builder = new Notification.Builder(this, BASE_ID)
                    .setChannelId(BASE_ID)
                    .setContentTitle("Support Centre")
                    .setContentIntent(getNotificationClickIntent())
                    .addExtras(extras)
                    .setSmallIcon(R.drawable.ic_launcher);

            notification = builder.build();
        } else {
            // The compat branch sets no channel and uses the app name as title instead of the
            // fixed "Support Centre" title above.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentIntent(getNotificationClickIntent())
                    .setSmallIcon(R.drawable.ic_launcher);

            notification = builder.build();
        }

        return notification;
    }

    private PendingIntent getNotificationClickIntent() {
        // Tapping the notification starts MainActivity in a new task.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
