/*
 * Runs as a foreground service only long enough to arm a one-time NPS survey alarm. onCreate posts
 * the foreground notification and, when the NPS push switch is on, calls activateNpsSurvey on a
 * new thread. That method stores that the alarm is armed, a survey tag and an elapsed-realtime
 * start, asks NpsAlarmScheduler to schedule the survey, then stops the service. Because the armed
 * flag is stored before scheduling, later starts skip arming while that flag stays true.
 */
package com.ralsadex.usercare.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.ralsadex.base.utils.PreferenceUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.nps.NpsAlarmScheduler;
import com.ralsadex.usercare.service.base.BaseIntentService;
import com.ralsadex.usercare.service.base.BaseService;
import com.ralsadex.usercare.ui.activity.main.MainActivity;
import com.ralsadex.usercare.util.FeatureSwitches;

public class NPSActivateService extends BaseService {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Foreground for the service's whole life under the base services' id, clear of the
        // e-card reminder's id 1; the notification goes away when the service stops.
        startForeground(BaseIntentService.ID_NOTIFICATION_FOR_FOREGROUND, buildForegroundNotification());

        // With the switch off no thread starts, so the service stops itself right away.
        if (FeatureSwitches.isNpsPushEnabled()) {
            // Preference writes and scheduling run on a new thread, which stops the service itself
            // when done.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activateNpsSurvey();
                }
            }).start();
        } else {
            stopSelf();
        }
    }

    /**
     * API 26 and above use channel "BASE_NPS_ID" with a fixed title and a hideable extra; older
     * versions use the compat builder with the app name. Both open MainActivity when tapped.
     */
    private Notification buildForegroundNotification() {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "BASE_NPS_ID";
            NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel nChannel = new NotificationChannel(id, "basenpslid", NotificationManager.IMPORTANCE_DEFAULT);
            nManager.createNotificationChannel(nChannel);
            Bundle bundle = new Bundle();
            bundle.putBoolean("com.bbm.hideable", true);
            Notification.Builder nBuilder = new Notification.Builder(this, id)
                    .setChannelId(id)
                    .setContentTitle("Support Centre")
                    .setContentIntent(createContentIntent())
                    .addExtras(bundle)
                    .setSmallIcon(R.drawable.ic_launcher);
            notification = nBuilder.build();
        } else {
            // Support backward compatibility
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContentTitle(getResources().getString(R.string.app_name))
                    .setContentIntent(createContentIntent())
                    .setSmallIcon(R.drawable.ic_launcher);
            notification = builder.build();
        }

        return notification;
    }

    private PendingIntent createContentIntent() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingIntent;
    }

    private void activateNpsSurvey() {
        boolean hasFinishNPS = PreferenceUtils.getBooleanWithDefault(this, "NPS_has_finished", false);
        boolean hasNpsActivated = PreferenceUtils.getBooleanWithDefault(this, "NPS_activate_alarm", false);
        // If the survey is already finished or the alarm is already armed, nothing is stored or
        // scheduled, and the service only stops.
        if (!hasFinishNPS && !hasNpsActivated) {
            PreferenceUtils.saveBoolean(this, "NPS_activate_alarm", true);
            PreferenceUtils.saveInt(this, "NPS_survey_tag", 1);
            // elapsedRealtime counts from boot, including sleep, and ignores wall-clock changes,
            // but starts again from zero after a reboot.
            long startRealTime = SystemClock.elapsedRealtime();
            PreferenceUtils.saveLong(this, "NPS_real_time_start", startRealTime);

            // Schedule an NPS alarm.
            NpsAlarmScheduler npsAlarmScheduler = new NpsAlarmScheduler(this);
            npsAlarmScheduler.scheduleSurvey();
            NLog.i("======NPS", "NPS has been activated. Start real time: " + startRealTime);
        }

        // Stop service when scheduling NPS alarm done.
        stopSelf();
    }
}
