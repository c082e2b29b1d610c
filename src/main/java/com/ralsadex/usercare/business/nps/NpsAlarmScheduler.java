/*
 * Schedules the four NPS survey reminders and their one-day postponements, keeping all progress in
 * preferences so each call starts from stored state. scheduleSurvey arms the alarm for the current
 * survey tag, or re-arms a saved postponement. delayAlarm postpones to the next morning, and
 * resumeSurvey and handleSurveyTag advance the tag, arm the next stage or mark the survey
 * finished. Every alarm sends a broadcast to NPSNotificationReceiver.
 */
package com.ralsadex.usercare.business.nps;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.ralsadex.base.utils.DateFormatUtil;
import com.ralsadex.base.utils.PreferenceUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.usercare.receiver.NPSNotificationReceiver;

import java.util.Calendar;

public class NpsAlarmScheduler {

    /**
     * Read when the intervals below are initialised and again in delayAlarm; when true, the waits
     * shrink to one or two minutes.
     */
    private boolean testMode = false;

    private final long minuteInterval = 60 * 1000;

    /**
     * The interval fields are computed once per instance from testMode. Outside test mode this is
     * 14 days (1,209,600,000 ms), then 42, 112 and 168 days for stages two to four.
     */
    private final long firstInterval = (testMode ? minuteInterval : minuteInterval * 60 * 24 * 14);

    private final long secondInterval = (testMode ? 2 * minuteInterval :
            minuteInterval * 60 * 24 * 14 * 3);

    private final long thirdInterval = (testMode ? 2 * minuteInterval :
            minuteInterval * 60 * 24 * 14 * 8);

    private final long fourthInterval = (testMode ? minuteInterval * 2 :
            minuteInterval * 60 * 24 * 14 * 12);

    private final long fastInterval= 60 * 1000 * 2;
    private final long fastRetryInterval = 60 * 2 * 1000;

    private Context appContext;
    private AlarmManager alarmManager;

    private final long fastDelayInterval = 2 * 60 * 1000;

    public NpsAlarmScheduler(Context context) {
        appContext = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Does nothing once the survey is finished; a tag outside 1 to 4, such as 0, also schedules
     * nothing.
     */
    public void scheduleSurvey() {
        boolean hasFinishedNPS = PreferenceUtils.getBoolean(appContext, "NPS_has_finished");
        if (!hasFinishedNPS) {
            boolean isAlarmDelayType = PreferenceUtils.getBooleanWithDefault(appContext, "NPS_alarm_delay_type", false);
            // A saved postponement takes precedence over the stage schedule; -1 means none is
            // saved, so the tag decides.
            if (isAlarmDelayType) {
                long delayTimeInMillis = PreferenceUtils.getLong(appContext, "NPS_delay_alarm_time", -1L);
                if (delayTimeInMillis != -1L) {
                    setRtcAlarm(delayTimeInMillis);
                    return;
                }
            }
            int surveyTag = PreferenceUtils.getIntWithDefault(appContext, "NPS_survey_tag", 1);
            if (surveyTag == 1) {
                scheduleFirstAlarm();
            } else if (surveyTag == 2) {
                scheduleSecondAlarm();
            } else if (surveyTag == 3) {
                scheduleThirdAlarm();
            } else if (surveyTag == 4) {
                scheduleFourthAlarm();
            }
        }
    }

    private void scheduleFirstAlarm() {
        PendingIntent alarmIntent = createAlarmIntent(1);
        // The wait is the stage interval minus the elapsed total kept in preferences. With 3 days
        // stored, the first alarm fires in 11 days. If the total exceeds the interval, the trigger
        // time lies in the past and AlarmManager fires at once.
        long elapsedTimeSum = PreferenceUtils.getLong(appContext, "NPS_elapsed_time_total", 0L);
        long timeToElapse = firstInterval - elapsedTimeSum;
        setElapsedAlarm(timeToElapse, alarmIntent);
        NLog.i("======NPS", "First alarm. Time to elapse: " + timeToElapse + "; Sum: " + elapsedTimeSum + "; Interval: " + firstInterval);
    }

    private void scheduleSecondAlarm() {
        PendingIntent alarmIntent = createAlarmIntent(2);
        long elapsedTimeSum = PreferenceUtils.getLong(appContext, "NPS_elapsed_time_total", 0L);
        long timeToElapse = secondInterval - elapsedTimeSum;
        setElapsedAlarm(timeToElapse, alarmIntent);
        NLog.i("======NPS", "Second alarm. Time to elapse: " + timeToElapse);
    }

    private void scheduleThirdAlarm() {
        PendingIntent alarmIntent = createAlarmIntent(3);
        long elapsedTimeSum = PreferenceUtils.getLong(appContext, "NPS_elapsed_time_total", 0L);
        long timeToElapse = thirdInterval - elapsedTimeSum;
        setElapsedAlarm(timeToElapse, alarmIntent);
        NLog.i("======NPS", "Third alarm. Time to elapse: " + timeToElapse);
    }

    private void scheduleFourthAlarm() {
        PendingIntent alarmIntent = createAlarmIntent(4);
        long elapsedTimeSum = PreferenceUtils.getLong(appContext, "NPS_elapsed_time_total", 0L);
        long timeToElapse = fourthInterval - elapsedTimeSum;
        setElapsedAlarm(timeToElapse, alarmIntent);
        NLog.i("======NPS", "Fourth alarm. Time to elapse: " + timeToElapse);
    }

    private void setElapsedAlarm(long timeToElapse, PendingIntent alarmIntent) {
        long triggerTime = SystemClock.elapsedRealtime() + timeToElapse;

        // From KitKat on, set() may defer and batch alarms, so setExact keeps the trigger time.
        // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, alarmIntent);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, alarmIntent);
        }
        NLog.i("======NPS", "Elapsed alarm. Time to elapse: " + DateFormatUtil.format(triggerTime));
    }

    private void setRtcAlarm(long triggerTime) {
        // Always uses request code 4, so a postponed alarm and a fourth-stage alarm share one
        // PendingIntent and replace each other in AlarmManager.
        PendingIntent alarmIntent = createAlarmIntent(4);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
        }
        NLog.i("======NPS", "RTC alarm. Trigger time: " + triggerTime);
    }

    private PendingIntent createAlarmIntent(int requestCode) {
        Intent npsNotification = new Intent(appContext, NPSNotificationReceiver.class);
        npsNotification.setAction("com.ralsadex.usercare.NPS_ACTION_NOTIFICATION");

        // These PendingIntents differ only by request code, so each stage gets its own.
        // FLAG_UPDATE_CURRENT reuses an existing match rather than making a new one.
        return PendingIntent.getBroadcast(appContext, requestCode,
                npsNotification, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void delayAlarm() {

        // The count is only read here, and this class only ever resets it to 0. While it is 2 or
        // less the reminder is postponed; above that, the survey moves to the next stage.
        int alarmCount = PreferenceUtils.getInt(appContext, "nps_alarm_count");
        int surveyTag = PreferenceUtils.getIntWithDefault(appContext, "NPS_survey_tag", 1);
        Log.d("dev_http_alarm_gcm_E", "alarm count: " + alarmCount);
        if (alarmCount <= 2) {
            long millisTime = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millisTime);
            if (testMode) {
                calendar.add(Calendar.MINUTE, 2);
            } else {
                // Outside test mode the new time is 10:00:00 local time on the next day; a call at
                // 15:30 on the 5th gives 10:00 on the 6th. Milliseconds are kept from the current
                // time.
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 10);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
            }
            millisTime = calendar.getTimeInMillis();
            setRtcAlarm(millisTime);
            // Saving the flag and the time lets a later scheduleSurvey re-arm this same moment
            // instead of the stage alarm.
            PreferenceUtils.saveBoolean(appContext, "NPS_alarm_delay_type", true);
            PreferenceUtils.saveLong(appContext, "NPS_delay_alarm_time", millisTime);

            NLog.i("======NPS", "Alarm delayed.");
        } else {
            // Above the count limit, the current stage is advanced to the next one, as
            // resumeSurvey does.
            handleSurveyTag(surveyTag);
        }
    }

    public void resumeSurvey() {
        int surveyTag = PreferenceUtils.getIntWithDefault(appContext, "NPS_survey_tag", 1);
        handleSurveyTag(surveyTag);
    }

    private void handleSurveyTag(int surveyTag) {
        // Clearing the postponement first stops scheduleSurvey from re-arming a stale wall-clock
        // time. A tag outside 1 to 4 does nothing beyond this and the log.
        PreferenceUtils.saveBoolean(appContext, "NPS_alarm_delay_type", false);
        PreferenceUtils.saveLong(appContext, "NPS_delay_alarm_time", -1L);
        Log.d("dev_http_alarm_gcm_E", "handle nps survey tag: " + surveyTag);
        if (surveyTag == 1) { //Survey tag 1. Set second alarm time.
            // The tag, count and elapsed total are saved before scheduling, so scheduleSecondAlarm
            // reads a total of 0 and waits the full 42 days.
            PreferenceUtils.saveInt(appContext, "NPS_survey_tag", 2);
            PreferenceUtils.saveInt(appContext, "nps_alarm_count", 0);
            PreferenceUtils.saveLong(appContext, "NPS_elapsed_time_total", 0L);
            scheduleSecondAlarm();
            NLog.i("======NPS", "Set second survey alarm time. Arrive at the second month.");
        } else if (surveyTag == 2) { //Survey tag 2. Set third alarm time.
            PreferenceUtils.saveInt(appContext, "NPS_survey_tag", 3);
            PreferenceUtils.saveInt(appContext, "nps_alarm_count", 0);
            PreferenceUtils.saveLong(appContext, "NPS_elapsed_time_total", 0L);
            scheduleThirdAlarm();
            NLog.i("======NPS", "Set third survey alarm time. Arrive at the Sixth month.");
        } else if (surveyTag == 3) { //Survey tag 3. Set forth alarm time.
            PreferenceUtils.saveInt(appContext, "NPS_survey_tag", 4);
            PreferenceUtils.saveInt(appContext, "nps_alarm_count", 0);
            PreferenceUtils.saveLong(appContext, "NPS_elapsed_time_total", 0L);
            scheduleFourthAlarm();
            NLog.i("======NPS", "Set fourth survey alarm time. Arrive at the twelfth month.");
        } else if (surveyTag == 4) { //Mark survey finished.
            // The finished flag turns scheduleSurvey into a no-op from then on, and the tag
            // becomes 0, which no branch handles.
            PreferenceUtils.saveBoolean(appContext, "NPS_has_finished", true);
            PreferenceUtils.saveBoolean(appContext, "NPS_activate_alarm", false);
            PreferenceUtils.saveInt(appContext, "NPS_survey_tag", 0);
            PreferenceUtils.saveInt(appContext, "nps_alarm_count", 0);
            PreferenceUtils.saveLong(appContext, "NPS_elapsed_time_total", 0L);
            NLog.i("======NPS", "Survey finished.");
        }
    }
}
