/*
 * Decides when the three e-card reminder alarms run, based on when a SIM was first seen and which
 * subscriber it had. handleSubscriberChange and cancelAllAlarms read and write the preferences
 * key_insert_sim_time and key_phone_num. EcardNotifyIntentService also reads these keys for its
 * time windows and its number check. scheduleRetry and isNotifyHours keep reminders between 10:00
 * and 21:59 local time.
 */
package com.ralsadex.usercare.service.ecard;

import android.content.Context;
import android.text.TextUtils;

import com.ralsadex.base.utils.PreferenceUtils;

import java.util.Calendar;

public class EcardNotifyHelper {

    private static long SIX_HOUR_WINDOW = 6 * EcardAlarm.HOUR_MILLIS;

    public static void handleSubscriberChange(Context context, String subscriber) {
        long currentTime = System.currentTimeMillis();
        // A missing insert time defaults to now, so the first call sees an offset of 0 and falls
        // inside the window.
        long insertSimTime = PreferenceUtils.getLong(context, "key_insert_sim_time", currentTime);
        String lastSubscriberId = PreferenceUtils.getStringWithDefault(context , "key_phone_num" , "");
        // The new subscriber is saved after the old one is read, so the comparison below uses the
        // previous value.
        PreferenceUtils.saveStringValue(context, "key_phone_num", subscriber);

        long offsetTime = currentTime - insertSimTime;

        // Once six hours have passed since insertion nothing is scheduled, though the saved
        // subscriber is still updated.
        if(SIX_HOUR_WINDOW > offsetTime) {
            if(TextUtils.isEmpty(subscriber) || TextUtils.isEmpty(lastSubscriberId) || !subscriber.equals(lastSubscriberId)) {
                // A new, changed or empty subscriber restarts the clock and schedules all three
                // alarms from now.
                PreferenceUtils.saveLong(context, "key_insert_sim_time", System.currentTimeMillis());
                EcardAlarm.create(context , EcardAlarm.SIX_HOURS).start();
                EcardAlarm.create(context , EcardAlarm.ONE_DAY).start();
                EcardAlarm.create(context , EcardAlarm.THREE_DAYS).start();
            }else{
                // Same subscriber: alarms are placed relative to the original insertion. Example:
                // insertion 2 hours ago gives an offset of minus 2 hours, so the six-hour alarm
                // fires in 4 hours and the one-day alarm in 22.
                EcardAlarm.create(context , EcardAlarm.SIX_HOURS).withOffset(-offsetTime).start();
                EcardAlarm.create(context , EcardAlarm.ONE_DAY).withOffset(-offsetTime).start();
                EcardAlarm.create(context , EcardAlarm.THREE_DAYS).withOffset(-offsetTime).start();
            }
        }

    }

    public static void cancelAllAlarms(Context context) {
        long currentTime = System.currentTimeMillis();
        long insertSimTime = PreferenceUtils.getLong(context, "key_insert_sim_time", currentTime);
        // Within six hours of insertion, or with no stored time, the insertion record is cleared
        // and all three stages are cancelled; after that only the six-hour alarm is cancelled.
        if(SIX_HOUR_WINDOW > currentTime - insertSimTime) {
            PreferenceUtils.remove(context,"key_insert_sim_time");
            PreferenceUtils.remove(context, "key_phone_num");
            EcardAlarm.create(context , EcardAlarm.SIX_HOURS).stop();
            EcardAlarm.create(context , EcardAlarm.ONE_DAY).stop();
            EcardAlarm.create(context , EcardAlarm.THREE_DAYS).stop();
        }else{
            EcardAlarm.create(context , EcardAlarm.SIX_HOURS).stop();
        }
    }

    public static void scheduleRetry(Context context  ,  long retryRequestType) {
        // The delay to the next 10:00 resolves to MAX_TRIGGER, so withTriggerType restores the
        // stage, and the retry replaces any pending alarm of that stage.
        EcardAlarm.create(context , millisUntilHour(10)).withTriggerType(retryRequestType).start();
    }

    public static boolean isNotifyHours() {
        Calendar now = Calendar.getInstance();
        int currHourOfDay = now.get(Calendar.HOUR_OF_DAY);
        // True from 10:00 up to 21:59 in the device's local time.
        if (currHourOfDay >= 10 && currHourOfDay < 22) {
            return true;
        }
        return false;
    }

    /**
     * Example: at 07:15 the target is 10:00 today, about 2h45m away; at 10:00 or later, say 23:30,
     * it is 10:00 tomorrow. Only hour and minute are set, so seconds and milliseconds keep their
     * current values.
     */
    private static long millisUntilHour(int hour) {
        Calendar now = Calendar.getInstance();
        int currHourOfDay = now.get(Calendar.HOUR_OF_DAY);
        if (currHourOfDay < hour) {
            now.set(Calendar.HOUR_OF_DAY, hour);
            now.set(Calendar.MINUTE, 0);
        } else {
            now.add(Calendar.DAY_OF_MONTH, 1);
            now.set(Calendar.HOUR_OF_DAY, hour);
            now.set(Calendar.MINUTE, 0);
        }

        return now.getTimeInMillis() - System.currentTimeMillis();
    }

}
