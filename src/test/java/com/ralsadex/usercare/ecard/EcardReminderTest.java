package com.ralsadex.usercare.ecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.ralsadex.base.utils.PreferenceUtils;
import com.ralsadex.usercare.app.AsAndroid;
import com.ralsadex.usercare.receiver.EcardNotifyReceiver;
import com.ralsadex.usercare.receiver.SimStateChangedReceiver;
import com.ralsadex.usercare.service.EcardNotificationService;
import com.ralsadex.usercare.service.ecard.EcardAlarm;
import com.ralsadex.usercare.service.ecard.EcardNotifyHelper;
import com.ralsadex.usercare.service.ecard.EcardNotifyIntentService;
import com.ralsadex.usercare.ui.activity.ecard.EcardActivationGuideActivity;
import com.ralsadex.usercare.util.EcardUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The reminders to activate the e-warranty: SIM-insert scheduling, the alarms' handling,
 * the notification's actions and the boot SIM watch.
 */
@RunWith(RobolectricTestRunner.class)
public class EcardReminderTest {

    /**
     * This is read when the test instance is built, before any localHour call. TimeZone.setDefault
     * is process-wide, so restoreZone needs this value to keep a shifted zone out of later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private EcardDevice phone;
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        phone = new EcardDevice();
        alarms = (AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Puts the phone in a time zone where it is now hour:xx. */
    private static void localHour(int hour) {
        // The offset is the wanted hour minus the current UTC hour, in whole hours. At 09:xx UTC,
        // localHour(15) gives +6h and localHour(3) gives -6h, so the local clock keeps its minutes
        // and reads the wanted hour.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone((hour - utcHour) * EcardAlarm.HOUR_MILLIS, "Test"));
    }

    /** The hours from now to each reminder alarm, shortest first. */
    private List<Long> reminderHours() {
        List<Long> hours = new ArrayList<Long>();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Rounding absorbs the time between scheduling and this read. An alarm set 6 hours
            // ahead and read 40 ms later is 5.99999 hours away, which rounds to 6.
            hours.add(Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / (double) EcardAlarm.HOUR_MILLIS));
        }
        Collections.sort(hours);
        return hours;
    }

    private ScheduledAlarm alarmOf(long type) {
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // The type is the long extra alarmTimeKey on the PendingIntent's saved intent, with 0
            // when the extra is absent. The first alarm that matches is returned.
            if (shadowOf(alarm.operation).getSavedIntent().getLongExtra(EcardNotifyReceiver.alarmTimeKey, 0) == type) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm of type " + type);
    }

    /** The SIM came in now; the alarm of the type goes off and reaches the app as Android delivers it. */
    private void ring(long type) throws Exception {
        // Marks the SIM as inserted now. The alarm of the wanted type must be scheduled by the
        // next line, or alarmOf throws. The saved intent then goes straight to the receiver, and
        // the service the receiver started is run.
        EcardNotifyHelper.handleSubscriberChange(phone.app, "20801" + phone.imei.substring(5));
        new EcardNotifyReceiver().onReceive(phone.app, shadowOf(alarmOf(type).operation).getSavedIntent());
        phone.runStarted(EcardNotifyIntentService.class, EcardNotifyIntentService.ALARM_ACTION);
    }

    @Test
    public void aReadySimSetsTheRemindersAndItsRemovalCancelsThem() throws Exception {
        // The static simActivated flag outlives each test in the process, so reflection sets it
        // back to false here rather than leaving whatever an earlier test made of it.
        Field first = SimStateChangedReceiver.class.getDeclaredField("simActivated");
        first.setAccessible(true);
        first.set(null, false);
        phone.app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        // The broadcast only queues the service start; runStarted runs the queued
        // EcardNotifyIntentService with ACTIVE_ACTION.
        phone.runStarted(EcardNotifyIntentService.class, EcardNotifyIntentService.ACTIVE_ACTION);
        AsAndroid.until("three alarms", () -> shadowOf(alarms).getScheduledAlarms().size() == 3);
        // There should be three alarms, sorted by their distance from now: 6, 24 and 72 hours.
        assertEquals("[6, 24, 72]", reminderHours().toString());

        TelephonyManager tm = (TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        phone.app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        // Idling the main looper delivers the absent-SIM broadcast before the check, and every
        // alarm must be gone afterwards.
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void theSixHourReminderShowsInTheDayAndWaitsForTenAtNight() throws Exception {
        localHour(15);
        ring(EcardAlarm.SIX_HOURS);
        // At local 15:00 the six-hour reminder is shown as notification id 1.
        AsAndroid.until("reminder", () -> shadowOf(notifications).getNotification(1) != null);

        // Clears the first reminder, so the null check below sees only what the 03:00 ring does.
        notifications.cancelAll();
        localHour(3);
        ring(EcardAlarm.SIX_HOURS);
        final Calendar retry = Calendar.getInstance();
        // At 03:00 nothing is shown; the same alarm type is re-armed instead. Calendar.getInstance
        // uses the zone that localHour set, so 10 is the local hour.
        AsAndroid.until("re-armed for 10:00", () -> {
            retry.setTimeInMillis(alarmOf(EcardAlarm.SIX_HOURS).triggerAtTime);
            return retry.get(Calendar.HOUR_OF_DAY) == 10;
        });
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void theDayReminderRegistersTheCardSoftly() throws Exception {
        localHour(15);
        ring(EcardAlarm.ONE_DAY);
        // The one-day reminder registers the card with no email. The request carries a positive
        // autoActiveTime, the stored card's bind email is empty, and the reminder is still shown.
        AsAndroid.until("soft registration", () -> !phone.sent("EcardInfo").isEmpty());
        assertTrue(phone.sent("EcardInfo").get(0).getLongValue("autoActiveTime") > 0);
        assertEquals("", EcardUtils.downloadEcardInfo(phone.app, phone.imei).mBindEmail);
        assertTrue(shadowOf(notifications).getNotification(1) != null);
    }

    private Notification reshow() throws Exception {
        // Starts the service directly with RESHOW_ACTION, with no started-service queue in
        // between.
        Robolectric.buildService(EcardNotifyIntentService.class, new Intent(EcardNotifyIntentService.RESHOW_ACTION))
                .create().startCommand(0, 1);
        AsAndroid.until("reminder", () -> shadowOf(notifications).getNotification(1) != null);
        return shadowOf(notifications).getNotification(1);
    }

    @Test
    public void tappingTheReminderOpensTheGuideOnceAndLaterDismissesIt() throws Exception {
        reshow().contentIntent.send();
        ShadowLooper.idleMainLooper();
        int guides = 0;
        // Drains every queued activity start. Exactly one of them must be the guide, and it must
        // carry ecardFromType 1.
        for (Intent next; (next = shadowOf(phone.app).getNextStartedActivity()) != null; ) {
            if (EcardActivationGuideActivity.class.getName().equals(next.getComponent().getClassName())) {
                assertEquals(1, next.getIntExtra("ecardFromType", 0));
                guides++;
            }
        }
        assertEquals(1, guides);

        // The first action of a freshly reshown notification removes it.
        reshow().actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void aDayOfSimUseAfterBootActivatesTheCard() throws Exception {
        // Boot count 1 and an original time 25 hours back, which is more than a day, stand for a
        // day of SIM use since the watch began.
        PreferenceUtils.saveLong(phone.app, "key_boot_count", 1L);
        PreferenceUtils.saveLong(phone.app, "key_original_time", System.currentTimeMillis() - 25L * EcardAlarm.HOUR_MILLIS);
        Intent boot = new Intent(phone.app, EcardNotificationService.class).putExtra("key_from_boot", true);
        ServiceController<EcardNotificationService> watch =
                Robolectric.buildService(EcardNotificationService.class, boot).create().startCommand(0, 1);
        // Once a card config exists, the watch is destroyed and the boot count must have gone from
        // 1 to 2. One request must have been sent, and the stored card must have this IMEI.
        AsAndroid.until("registered", () -> EcardUtils.hasCardRegConfig(phone.app));
        watch.destroy();
        assertEquals(2L, PreferenceUtils.getLong(phone.app, "key_boot_count", 0L));
        assertEquals(1, phone.sent("EcardInfo").size());
        assertEquals(phone.imei, EcardUtils.downloadEcardInfo(phone.app, phone.imei).mIMEI);
        Notification done = shadowOf(notifications).getNotification(1);
        // The final notification must open the activation guide.
        assertEquals(EcardActivationGuideActivity.class.getName(),
                shadowOf(done.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aStartWithoutTheBootMarkWaitsTheDayFromNow() throws Exception {
        // Without key_from_boot, the original time is reset to now, within a minute, so the day
        // starts over and nothing is registered or sent.
        Intent start = new Intent(phone.app, EcardNotificationService.class);
        ServiceController<EcardNotificationService> watch =
                Robolectric.buildService(EcardNotificationService.class, start).create().startCommand(0, 1);
        AsAndroid.until("the watch starts", () -> PreferenceUtils.getLong(phone.app, "key_original_time", 0L) != 0L);
        watch.destroy();
        assertTrue(System.currentTimeMillis() - PreferenceUtils.getLong(phone.app, "key_original_time", 0L) < 60000L);
        assertFalse(EcardUtils.hasCardRegConfig(phone.app));
        assertEquals(0, phone.sent("EcardInfo").size());
    }
}
