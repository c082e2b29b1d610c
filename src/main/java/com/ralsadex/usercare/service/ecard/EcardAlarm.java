/*
 * Schedules and cancels one wake-up alarm that broadcasts to EcardNotifyReceiver. A caller builds
 * it with create(context, delay), optionally adjusts it with withOffset and withTriggerType, then
 * calls start or stop. The trigger type is both the broadcast's extra and the PendingIntent
 * request code, so start and stop on instances with the same type address the same alarm. Delays
 * stay relative to now until scheduleAlarm turns them into wall-clock times.
 */
package com.ralsadex.usercare.service.ecard;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralsadex.base.utils.DateFormatUtil;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.usercare.receiver.EcardNotifyReceiver;

public class EcardAlarm {

    /**
     * Intervals are int milliseconds. THREE_DAYS is 259,200,000, well under Integer.MAX_VALUE, but
     * an interval above about 24.8 days would overflow.
     */
    public static int HOUR_MILLIS = 60 * 60 * 1000;

    public static int MINUTE_MILLIS = 60 * 1000;

    public static int SIX_HOURS = 6 * HOUR_MILLIS;

    public static int ONE_DAY = 24 * HOUR_MILLIS;

    public static int THREE_DAYS = 72 * HOUR_MILLIS;

    /**
     * Type given to any delay that is not one of the three stage intervals; as a request code it
     * stays distinct from them.
     */
    public static int MAX_TRIGGER = Integer.MAX_VALUE;

    private String logTag = "EcardAlarm";

    /**
     * Added to the delay in start; a negative value moves the alarm earlier.
     */
    private long offset = 0;

    private long triggerTime;

    /**
     * Identifies the reminder stage. The constructor derives it from the delay; withTriggerType
     * can replace it.
     */
    private long triggerType;

    private AlarmManager alarmManager;

    private Context context;

    /**
     * create(ctx, SIX_HOURS) yields type SIX_HOURS, while any non-stage delay yields MAX_TRIGGER
     * until withTriggerType changes it.
     */
    private EcardAlarm(Context context , long triggerTime) {
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.context = context;
        this.triggerType = resolveTriggerType(triggerTime);
        this.triggerTime = triggerTime;
        NLog.i(logTag , "create alarm ======== triggerType : " + triggerType + "  success");
    }

    public static EcardAlarm create(Context context , long triggerTime) {
        return new EcardAlarm(context , triggerTime);
    }

    public EcardAlarm withOffset(long offset) {
        this.offset = offset;
        return this;
    }

    /**
     * Used for retries: the retry delay maps to MAX_TRIGGER, so this puts back the original stage,
     * and the retry reuses that stage's request code.
     */
    public EcardAlarm withTriggerType(long retryRequestType) {
        this.triggerType = retryRequestType;
        return this;
    }

    public void start() {
        NLog.i(logTag , "start alarm ======== triggerTime : " + triggerTime + "   mOffset:" + offset + " mTriggerType: " + triggerType);
        PendingIntent pendingIntent = createPendingIntent(this.triggerType);
        // Example: SIX_HOURS with offset minus 2 hours schedules the alarm 4 hours from now.
        scheduleAlarm(triggerTime + offset , pendingIntent);
    }

    public void stop() {
        NLog.i(logTag , "stop alarm  ======== triggerTime : " + triggerTime + "   mOffset:" + offset + " mTriggerType: " + triggerType);
        // Rebuilds an equal PendingIntent with the same receiver, action and request code. Extras
        // play no part in the match, so cancel finds the alarm that start set.
        PendingIntent operation = createPendingIntent(triggerType);
        this.alarmManager.cancel(operation);
    }

    protected PendingIntent createPendingIntent(long requestCode) {
        Intent alarmIntent = new Intent(context , EcardNotifyReceiver.class);
        alarmIntent.setAction(EcardNotifyReceiver.actionNotification);
        alarmIntent.putExtra(EcardNotifyReceiver.alarmTimeKey, requestCode);
        // The long type becomes the int request code through its decimal string; each stage value
        // and MAX_TRIGGER fit in an int.
        PendingIntent operation = PendingIntent.getBroadcast(context, Integer.valueOf("" +  requestCode), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return operation;
    }

    // known trigger times keep their own type, any other time maps to MAX_TRIGGER
    private long resolveTriggerType(long triggers) {
        boolean canRetry = false;

        if(triggers == SIX_HOURS) {
            canRetry = true;
        }else if(triggers == ONE_DAY) {
            canRetry = true;
        }else if(triggers == THREE_DAYS) {
            canRetry = true;
        }

        return canRetry ? triggers : MAX_TRIGGER;
    }

    private void scheduleAlarm(long timeToElapse, PendingIntent operation) {
        NLog.i(logTag, "Elapsed alarm. Time to elapse: " + timeToElapse);
        long triggerTime = System.currentTimeMillis() + timeToElapse;
        NLog.i(logTag, "Elapsed alarm. Time to elapse: " + DateFormatUtil.format(triggerTime));
        // RTC_WAKEUP uses wall-clock time and wakes the device. Setting an alarm whose
        // PendingIntent equals a pending one replaces it, so there is one alarm per type at a
        // time. A trigger time already in the past fires at once.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, operation);
    }

}
