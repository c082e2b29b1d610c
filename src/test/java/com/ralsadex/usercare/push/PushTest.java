package com.ralsadex.usercare.push;

import static com.ralsadex.usercare.app.AsAndroid.alarms;
import static com.ralsadex.usercare.app.AsAndroid.registrations;
import static com.ralsadex.usercare.app.AsAndroid.resetStatic;
import static com.ralsadex.usercare.app.AsAndroid.runStarted;
import static com.ralsadex.usercare.app.AsAndroid.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gcm.GCMConstants;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gcmn.MyGcmListenerService;
import com.google.android.gcmn.RegistrationIntentService;
import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.usercare.app.MyApplication;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.push.notification.PushNotifier;
import com.ralsadex.usercare.standin.UserCareServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * GCM push: registration from the app's start, token refresh, messages that become timed
 * notifications, their alarms and buttons, and the Play services paths.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final long HOUR = 3600000L;

    private Application app;

    /**
     * GCM's own process holds the permission that the app's receiver asks of its senders. The
     * stand-in for GCM's server sends from the app's process, so the app holds it here in GCM's
     * place. The process-wide state of the push classes starts anew, as in a new process.
     */
    @Before
    public void setUp() throws Exception {
        UserCareServer.start();
        app = MyApplication.getInstance();
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        resetStatic(PushNotifier.class, "manager", null);
        resetStatic(RegistrationIntentService2.class, "registered", false);
    }

    @Test
    public void theAppsStartRegistersItsTokenAndARefreshUpdatesIt() throws Exception {
        // MyApplication started the registration; GCM's answer comes back through the receiver
        runStarted(RegistrationIntentService.class);
        runStarted(GCMIntentService.class);
        runStarted(RegistrationIntentService.class);
        until("the server's registration id is saved", () -> !PrefsUtils.loadPrefString(app, "registration_id", "").isEmpty());
        String token = GCMRegistrar.getRegistrationId(app);
        assertTrue(token.startsWith("APA91b"));
        String id = PrefsUtils.loadPrefString(app, "registration_id");
        JSONObject registration = registrations().get(id);
        assertEquals(token, registration.getString("gcm_token"));
        assertEquals("android", registration.getJSONObject("base_info").getString("platform"));

        Intent refresh = new Intent(app, RegistrationIntentService.class);
        refresh.setAction(RegistrationIntentService.INTENT_ACTION_REFRESH_TOKEN);
        refresh.putExtra("token", "APA91b-refreshed");
        Robolectric.buildService(RegistrationIntentService.class, refresh).create().startCommand(0, 1);
        until("the server has the new token", () -> "APA91b-refreshed".equals(registrations().get(id).getString("gcm_token")));
    }

    /** Delivers a GCM message to the app's receiver and runs the service it starts. */
    private void message(String id, long showTime) throws Exception {
        Intent message = new Intent(GCMConstants.INTENT_FROM_GCM_MESSAGE);
        message.putExtra("id", id);
        message.putExtra("title", "New survey");
        message.putExtra("description", "Tell us what you think");
        message.putExtra("url", "http://api.usercare.example:8000/usercare/survey");
        message.putExtra("showTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(showTime)));
        app.sendBroadcast(message);
        GCMIntentService service = runStarted(GCMIntentService.class).get();
        until("the message is handled", () -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aMessageBecomesATimedAlarmAndDuplicatesOrLateOnesAreDropped() throws Exception {
        long showTime = (System.currentTimeMillis() / 1000 + 3600) * 1000;
        message("42", showTime);
        assertEquals(1, alarms(AlarmManager.RTC_WAKEUP).size());
        // the same id again, and a message 30 minutes past its time, are dropped
        message("42", showTime + HOUR);
        message("43", System.currentTimeMillis() - HOUR / 2);
        assertEquals(1, alarms(AlarmManager.RTC_WAKEUP).size());
        assertEquals(showTime, alarms(AlarmManager.RTC_WAKEUP).get(0).triggerAtTime);
    }

    /** Lets the push alarm set for about this time from now go off, as Android would. */
    private void fireAlarmIn(long delay) throws Exception {
        ScheduledAlarm due = null;
        for (ScheduledAlarm alarm : alarms(AlarmManager.RTC_WAKEUP)) {
            if (Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - delay) < 60000) {
                due = alarm;
            }
        }
        assertNotNull("no alarm in " + delay + " ms", due);
        due.operation.send();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Presses a button of the notification (0 Dismiss, 1 Later) as Android would. Android parcels a
     * button's intent when the button is made, and a button made after it on an equal
     * PendingIntent replaces its extras; Robolectric keeps the one bundle, which showPush changed
     * after, so the action that Android holds is put back.
     */
    private void press(Notification shown, int button) {
        boolean shared = shown.actions[0].actionIntent.equals(shown.actions[1].actionIntent);
        Intent pressed = shadowOf(shown.actions[button].actionIntent).getSavedIntent();
        pressed.getBundleExtra("data").putInt("action", shared ? 3 : 2 + button);
        app.sendBroadcast(pressed);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aPushAlarmNotifiesAndLaterRemindsInSixHours() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle push = new Bundle();
        push.putString("title", "New survey");
        push.putString("message", "Tell us what you think");
        push.putString("url", "http://api.usercare.example:8000/usercare/survey");
        push.putInt("id", 7);
        push.putInt("type", 6);
        push.putLong("needPushTime", System.currentTimeMillis());
        PushNotifier.create().showPush(app, push);
        fireAlarmIn(0);
        // shown without buttons, again in 12 hours with Cancel and Later
        assertEquals("New survey", shadowOf(notifications).getNotification(7).extras.getString(Notification.EXTRA_TITLE));
        fireAlarmIn(12 * HOUR);
        Notification shown = shadowOf(notifications).getNotification(7);
        assertEquals(app.getString(R.string.dialog_later), shown.actions[1].title);
        press(shown, 1);
        assertNull(shadowOf(notifications).getNotification(7));
        fireAlarmIn(6 * HOUR);
        assertEquals(2, shadowOf(notifications).getNotification(7).actions.length);
        // Dismiss sets no further reminder
        int set = alarms(AlarmManager.RTC_WAKEUP).size();
        press(shadowOf(notifications).getNotification(7), 0);
        assertNull(shadowOf(notifications).getNotification(7));
        assertEquals(set, alarms(AlarmManager.RTC_WAKEUP).size());
    }

    @Test
    public void thePlayServicesPathsRegisterAndReceive() throws Exception {
        Robolectric.buildService(RegistrationIntentService2.class, new Intent(app, RegistrationIntentService2.class))
                .create().startCommand(0, 1);
        until("the server's registration id is saved", () -> !PrefsUtils.loadPrefString(app, "registration_id", "").isEmpty());
        String token = PrefsUtils.loadPrefString(app, "registorId");
        assertEquals(token, registrations().get(PrefsUtils.loadPrefString(app, "registration_id")).getString("gcm_token"));

        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        message.putExtra("from", "YOUR_GCM_SENDER_ID");
        message.putExtra("title", "New survey");
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
        until("the message is shown", () -> "has recive msg".equals(ShadowToast.getTextOfLatestToast()));
    }
}
