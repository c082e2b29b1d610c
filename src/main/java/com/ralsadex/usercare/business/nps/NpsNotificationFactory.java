/*
 * Builds the notification builder that invites the user to an NPS survey. It sets a shared title,
 * text and sound, tap and dismiss intents, and any extra actions. On Android 8.0 and later it
 * first registers a notification channel and ties the builder to it; older versions skip the
 * channel. The caller gets an unbuilt builder and must build and post it.
 */
package com.ralsadex.usercare.business.nps;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ralsadex.usercare.bb.R;

public class NpsNotificationFactory {
    private Context context;
    /**
     * Used both to create the channel and on each builder made on Android 8.0 and later.
     */
    private String channelId = "NPS_ID";
    private String logTag = "notification_O";

    public NpsNotificationFactory(Context context) {
        this.context = context;
    }

    /**
     * pi fires when the notification is tapped and deletePi when it is dismissed; actions may be
     * empty.
     */
    public NotificationCompat.Builder buildNotification(PendingIntent pi, PendingIntent deletePi, android.support.v4.app.NotificationCompat.Action... actions) {
        NotificationCompat.Builder builder;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel nChannel = new NotificationChannel(channelId, "npsid", NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel whose id already exists adds no second channel, so this runs on
            // every build.
            nManager.createNotificationChannel(nChannel);

            builder = new NotificationCompat.Builder(context);
            // On these versions the channel's importance, not setDefaults or setSound, decides how
            // the notification alerts.
            builder.setChannelId(channelId)
                    .setTicker(context.getString(R.string.nps_notification_text))
                    .setContentTitle(context.getString(R.string.nps_notification_title))
                    .setContentText(context.getString(R.string.nps_notification_text))
                    .setShowWhen(false)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pi)
                    .setDeleteIntent(deletePi);
            Log.i(logTag, "getNPSNotificationBuilder");
            // A varargs call with no actions passes an empty array, so this check only matters if
            // null is passed explicitly.
            if (actions != null) {
                for (android.support.v4.app.NotificationCompat.Action action : actions)
                    builder.addAction(action);
            }
        } else {
            builder = new NotificationCompat.Builder(context);
            builder.setTicker(context.getString(R.string.nps_notification_text))
                    .setContentTitle(context.getString(R.string.nps_notification_title))
                    .setContentText(context.getString(R.string.nps_notification_text))
                    .setShowWhen(false)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pi)
                    .setDeleteIntent(deletePi);
            if (actions != null) {
                for (android.support.v4.app.NotificationCompat.Action action : actions)
                    builder.addAction(action);
            }
        }
        return builder;
    }
}
