/*
 * Restores the NPS survey timer after a reboot when the NPS push switch is on. If the survey was
 * activated and is not finished, the wall-clock gap between the stored shutdown time and now is
 * added to the stored elapsed total. The uptime start is then reset, and
 * NpsAlarmScheduler.scheduleSurvey rearms the survey. NPSNotificationReceiver writes the shutdown
 * time and the uptime total when the device shuts down.
 */
package com.ralsadex.usercare.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsadex.base.utils.PreferenceUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.usercare.business.nps.NpsAlarmScheduler;
import com.ralsadex.usercare.util.FeatureSwitches;

public class BootNotificationReceiver extends BroadcastReceiver {
    private final String tag = "MING.LI /n";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both the boot action and the NPS push switch must hold; any other broadcast is ignored.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")
                && FeatureSwitches.isNpsPushEnabled()) {
            updateSurveyTimer(context);
            NLog.d("======NPS", "Boot completed. Broadcast received.");
        }
    }

    /**
     * Add the time the device was powered off to the total elapsed time
     * and schedule the survey again
     */
    private void updateSurveyTimer(Context context) {
        boolean hasActivatedNPS = PreferenceUtils.getBoolean(context, "NPS_activate_alarm");
        if (!hasActivatedNPS){
            NLog.i("======NPS","NPS is not activated yet.");
        } else {
            boolean hasFinishNPS = PreferenceUtils.getBoolean(context, "NPS_has_finished");
            if (hasFinishNPS){
                NLog.i("======NPS","NPS survey has finished.");
            } else {
                // Wall-clock times. For example, shutdown saved at 1,000,000 ms and boot at
                // 1,600,000 ms adds 600,000 ms. With no saved shutdown time (default 0), nothing
                // is added.
                long bootTime = System.currentTimeMillis();
                long lastShutDownTime = PreferenceUtils.getLong(context,"nps_device_shut_down_time",0L);

                long elapsedTimeWhenShutDown = lastShutDownTime > 0L ? bootTime - lastShutDownTime : 0L;
                long timeHasElapsed = PreferenceUtils.getLong(context,"NPS_elapsed_time_total",0L);
                timeHasElapsed = timeHasElapsed + elapsedTimeWhenShutDown;

                PreferenceUtils.saveLong(context, "NPS_elapsed_time_total", timeHasElapsed);
                // Resetting the start to 0 matches SystemClock.elapsedRealtime, which restarts at
                // zero on boot, so the next shutdown in NPSNotificationReceiver adds the full
                // uptime since this boot.
                PreferenceUtils.saveLong(context, "NPS_real_time_start", 0L);

                NLog.i("======NPS","Boot time: "+bootTime
                        +"; Shutdown: "+lastShutDownTime
                        +"; Time has elapsed: "+timeHasElapsed);

                NpsAlarmScheduler npsAlarmScheduler=new NpsAlarmScheduler(context);
                npsAlarmScheduler.scheduleSurvey();
            }
        }
    }
}
