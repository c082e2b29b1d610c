/*
 * Takes the NPS survey through its life under Robolectric: system events are replayed by
 * broadcasts or direct onReceive calls, and the AsAndroid helpers are used to list alarms by type,
 * wait on a condition, run started services and read the requests UserCareServer received. State
 * moves between steps through preferences such as NPS_activate_alarm, NPS_survey_tag, NPS_answer
 * and the elapsed-time keys, which tests both preset and assert. setUp gives each test a running
 * server, the application, its NotificationManager and a readable IMEI.
 */
package com.ralsadex.usercare.business.nps;

import static com.ralsadex.usercare.app.AsAndroid.alarms;
import static com.ralsadex.usercare.app.AsAndroid.job;
import static com.ralsadex.usercare.app.AsAndroid.phoneWithImei;
import static com.ralsadex.usercare.app.AsAndroid.received;
import static com.ralsadex.usercare.app.AsAndroid.resetStatic;
import static com.ralsadex.usercare.app.AsAndroid.runStarted;
import static com.ralsadex.usercare.app.AsAndroid.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.ralsadex.base.utils.PreferenceUtils;
import com.ralsadex.usercare.app.MyApplication;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.receiver.NPSNotificationReceiver;
import com.ralsadex.usercare.receiver.SimStateChangedReceiver;
import com.ralsadex.usercare.service.NPSActivateService;
import com.ralsadex.usercare.service.job.BackgroundJobService;
import com.ralsadex.usercare.standin.UserCareServer;
import com.ralsadex.usercare.ui.activity.survey.CustomerSurveyActivity;
import com.ralsadex.usercare.util.FeatureSwitches;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

/**
 * The NPS survey: arming on the first ready SIM, the reminder and its buttons, the survey page and
 * its answer online and offline, and the time accounting at shutdown and boot.
 */
@RunWith(RobolectricTestRunner.class)
public class NpsSurveyTest {

    /**
     * One day in milliseconds, 86,400,000, kept as a long so that sums like 42 days do not
     * overflow an int.
     */
    private static final long DAY = 24 * 3600000L;
    /**
     * The notification id the reminder is posted under and looked up by.
     */
    private static final int REMINDER = 20160123;

    private Application app;
    private NotificationManager notifications;

    /**
     * The phone has an IMEI that the app may read; the SIM receiver's once-a-process flag starts
     * anew, as in a new process.
     */
    @Before
    public void setUp() throws Exception {
        UserCareServer.start();
        app = MyApplication.getInstance();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        phoneWithImei("861234567890123");
        resetStatic(SimStateChangedReceiver.class, "simActivated", false);
    }

    @Test
    public void theFirstReadySimArmsTheSurveyInFourteenDays() throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM must read as ready before the broadcast, since the receiver checks the state
        // when the broadcast arrives.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        // Robolectric does not run a started service by itself, so the service that the receiver
        // started is run here.
        runStarted(NPSActivateService.class);
        until("the survey alarm is set", () -> alarms(AlarmManager.ELAPSED_REALTIME_WAKEUP).size() == 1);
        // The alarm is set on the elapsed-realtime clock, 14 days (1,209,600,000 ms) after now.
        assertEquals(SystemClock.elapsedRealtime() + 14 * DAY, alarms(AlarmManager.ELAPSED_REALTIME_WAKEUP).get(0).triggerAtTime);
        assertTrue(PreferenceUtils.getBoolean(app, "NPS_activate_alarm"));
        // the service's own notification leaves id 1, an e-card reminder's, free
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void withTheSwitchOffTheSimArmsNothing() throws Exception {
        // a build whose NPS switch is off: the context the app reads its switches from answers false
        Field appContext = FeatureSwitches.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        // FeatureSwitches reads its switches through a static ContextWrapper; replacing that
        // wrapper's mBase field makes every read go through the Resources below.
        ContextWrapper switches = (ContextWrapper) appContext.get(null);
        Field base = ContextWrapper.class.getDeclaredField("mBase");
        base.setAccessible(true);
        Context build = switches.getBaseContext();
        Resources real = build.getResources();
        // The copy shares assets, metrics and configuration with the real Resources; the
        // short-circuit returns false for the NPS push switch without asking super, and defers to
        // super for any other id.
        Resources off = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                return id != R.bool.def_usercare_nps_push_enable && super.getBoolean(id);
            }
        };
        // This wrapper keeps the original base for everything except getResources.
        base.set(switches, new ContextWrapper(build) {
            @Override
            public Resources getResources() {
                return off;
            }
        });
        // The finally block puts the real base back, because the static wrapper would otherwise
        // keep the switch off for later tests in the same process.
        try {
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
            app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
            runStarted(NPSActivateService.class);
            // time for the work that the service starts when the switch is on
            Thread.sleep(300);
            // There is no event to wait for when nothing should happen, so absence is checked
            // after the fixed pause.
            assertTrue(alarms(AlarmManager.ELAPSED_REALTIME_WAKEUP).isEmpty());
            assertFalse(PreferenceUtils.getBoolean(app, "NPS_activate_alarm"));
        } finally {
            base.set(switches, build);
        }
    }

    /** Lets the survey alarm go off as Android would: the alarm's receiver gets its intent. */
    private void fire(ScheduledAlarm alarm) {
        // getSavedIntent is the intent inside the alarm's PendingIntent, and calling onReceive
        // delivers it at once on this thread.
        new NPSNotificationReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
    }

    private static ScheduledAlarm alarmAt(int type, long time) {
        for (ScheduledAlarm alarm : alarms(type)) {
            // Only whole seconds are compared, so 36,000,123 and 36,000,999 ms match; this absorbs
            // the milliseconds that the test's Calendar leaves set.
            if (alarm.triggerAtTime / 1000 == time / 1000) {
                return alarm;
            }
        }
        // Returns null when no alarm of that type falls in that second, which lets callers poll
        // for it.
        return null;
    }

    @Test
    public void theReminderComesBackTomorrowOnLaterAndMovesToTheNextStageOnCancel() throws Exception {
        // Presetting the armed flag skips the SIM path and lets the scheduler be called directly.
        PreferenceUtils.saveBoolean(app, "NPS_activate_alarm", true);
        new NpsAlarmScheduler(app).scheduleSurvey();
        fire(alarms(AlarmManager.ELAPSED_REALTIME_WAKEUP).get(0));
        Notification reminder = shadowOf(notifications).getNotification(REMINDER);
        assertEquals(app.getString(R.string.nps_notification_title), reminder.extras.getString(Notification.EXTRA_TITLE));
        // On the first reminder, actions[1] is the later button.
        assertEquals(app.getString(R.string.dialog_later), reminder.actions[1].title);
        reminder.actions[1].actionIntent.send();
        // This is tomorrow at 10:00:00 local time; its milliseconds are left as they are, and
        // alarmAt ignores them.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 10);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        until("the reminder is put off", () -> !alarms(AlarmManager.RTC_WAKEUP).isEmpty());
        // Putting the reminder off also removes it from the notification bar.
        assertNull(shadowOf(notifications).getNotification(REMINDER));

        ScheduledAlarm later = alarmAt(AlarmManager.RTC_WAKEUP, tomorrow.getTimeInMillis());
        assertNotNull(later);
        fire(later);
        reminder = shadowOf(notifications).getNotification(REMINDER);
        // On the reminder shown again, actions[0] is the cancel button.
        assertEquals(app.getString(R.string.push_notification_cancle), reminder.actions[0].title);
        reminder.actions[0].actionIntent.send();
        // Cancelling moves the survey to the stage 42 days away, 3,628,800,000 ms, which is beyond
        // int range.
        long secondStage = SystemClock.elapsedRealtime() + 42 * DAY;
        until("the second stage is set", () -> alarmAt(AlarmManager.ELAPSED_REALTIME_WAKEUP, secondStage) != null);
        // The survey tag records that the second stage is now the current one.
        assertEquals(2, PreferenceUtils.getInt(app, "NPS_survey_tag"));
    }

    /** Opens the survey page as a tap on the reminder does. */
    private CustomerSurveyActivity openSurvey() {
        // Sending the action straight to the receiver posts the reminder without waiting for an
        // alarm.
        new NPSNotificationReceiver().onReceive(app, new Intent("com.ralsadex.usercare.NPS_ACTION_NOTIFICATION"));
        // The saved intent of the tap's PendingIntent gives the activity the same extras a real
        // tap would.
        Intent tap = shadowOf(shadowOf(notifications).getNotification(REMINDER).contentIntent).getSavedIntent();
        return Robolectric.buildActivity(CustomerSurveyActivity.class, tap).setup().get();
    }

    /** Sends the answer as the survey page does, through its surveyjs bridge. */
    private static void saveAndSend(CustomerSurveyActivity survey, String answer) throws Exception {
        // The WebView shadow keeps bridges by the name the page script calls, here surveyjs.
        Object bridge = shadowOf((WebView) survey.findViewById(R.id.faq_web)).getJavascriptInterface("surveyjs");
        java.lang.reflect.Method send = bridge.getClass().getMethod("saveAndSend", String.class);
        // setAccessible is needed because invoking even a public method through reflection fails
        // when the bridge's class itself is not public.
        send.setAccessible(true);
        send.invoke(bridge, answer);
    }

    private static boolean answered(String comment) throws Exception {
        // Each received request is a JSON object whose body holds the answer's comment.
        for (JSONObject answer : received("npsAnswer")) {
            if (comment.equals(answer.getJSONObject("body").getString("comment"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theSurveyPageComesFromTheServerAndItsAnswerIsPosted() throws Exception {
        CustomerSurveyActivity survey = openSurvey();
        String url = shadowOf((WebView) survey.findViewById(R.id.faq_web)).getLastLoadedUrl();
        // Only the fixed start and end of the URL are checked; the parameters between them are
        // not.
        assertTrue(url, url.startsWith("http://api.usercare.example:8000/usercare/survey?surveyType=NPS&language=en&"));
        assertTrue(url, url.endsWith("&survey_times=1&survey_from=SupportCenter"));
        // The page is fetched over HTTP from the same URL; the \A delimiter makes the whole stream
        // one token.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("surveyjs.saveAndSend"));
        }
        assertEquals(View.GONE, survey.findViewById(R.id.ll_error_tips).getVisibility());
        saveAndSend(survey, "{\"score\":9,\"comment\":\"Quick answers\"}");
        // Posting runs off the main thread, so the check is polled until it holds.
        until("the answer reaches the server", () -> answered("Quick answers"));
    }

    @Test
    public void offlineTheSurveyShowsTheErrorTips() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app is made to see the phone as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        CustomerSurveyActivity survey = openSurvey();
        assertEquals(View.VISIBLE, survey.findViewById(R.id.ll_error_tips).getVisibility());
        // When offline, no URL is loaded at all.
        assertNull(shadowOf((WebView) survey.findViewById(R.id.faq_web)).getLastLoadedUrl());
    }

    @Test
    public void offlineTheAnswerIsKeptAndTheJobUploadsIt() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        CustomerSurveyActivity survey = openSurvey();
        // The network is dropped only after the page opens, so the page is loaded but the answer
        // cannot be sent.
        shadowOf(cm).setActiveNetworkInfo(null);
        saveAndSend(survey, "{\"score\":3,\"comment\":\"Sent later\"}");
        assertTrue(PreferenceUtils.getString(app, "NPS_answer").contains("Sent later"));
        // The upload waits as a pending JobScheduler job under this fixed id.
        JobInfo upload = survey.getSystemService(JobScheduler.class).getPendingJob(1474530375);
        assertNotNull(upload);

        // the network is back and JobScheduler runs the job
        shadowOf(cm).setActiveNetworkInfo(network);
        BackgroundJobService service = Robolectric.buildService(BackgroundJobService.class).create().get();
        // The job is rebuilt from the pending job's id and extras and handed to onStartJob, as the
        // system would do once it runs the job.
        service.onStartJob(job(upload.getId(), upload.getExtras()));
        until("the job finishes", () -> shadowOf(service).getIsJobFinished());
        // A finished job that needs no reschedule means the upload succeeded on this first run.
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        assertTrue(answered("Sent later"));
        // The kept answer is emptied once it has been sent.
        assertEquals("", PreferenceUtils.getString(app, "NPS_answer"));
    }

    @Test
    public void shutdownAddsTheUptimeAndBootTheTimeOff() throws Exception {
        PreferenceUtils.saveBoolean(app, "NPS_activate_alarm", true);
        // The uptime count starts now, and advancing the clock by one day gives 86,400,000 ms at
        // shutdown.
        PreferenceUtils.saveLong(app, "NPS_real_time_start", SystemClock.elapsedRealtime());
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        ShadowLooper.idleMainLooper();
        assertEquals(DAY, PreferenceUtils.getLong(app, "NPS_elapsed_time_total", -1L));

        // the phone stays off for two days
        PreferenceUtils.saveLong(app, "nps_device_shut_down_time",
                PreferenceUtils.getLong(app, "nps_device_shut_down_time", 0L) - 2 * DAY);
        // The saved shutdown time was moved back two days, so boot adds about 2 × 86,400,000 ms of
        // time off to the one day of uptime.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        long total = PreferenceUtils.getLong(app, "NPS_elapsed_time_total", -1L);
        // The total must lie between 259,200,000 and 259,260,000 ms; the minute of slack covers
        // the real time that passes during the test.
        assertTrue(String.valueOf(total), total >= 3 * DAY && total < 3 * DAY + 60000);
        List<ScheduledAlarm> armed = alarms(AlarmManager.ELAPSED_REALTIME_WAKEUP);
        assertEquals(1, armed.size());
        // The survey is armed again for the time left: 1,209,600,000 − 259,200,000 = 950,400,000
        // ms, about 11 days, after now.
        assertEquals(SystemClock.elapsedRealtime() + 14 * DAY - total, armed.get(0).triggerAtTime);
    }

    @Test
    public void aBootWithNoSavedShutdownAddsNoTimeOff() throws Exception {
        PreferenceUtils.saveBoolean(app, "NPS_activate_alarm", true);
        // the power was cut, so no shutdown time was saved
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // With no saved shutdown time, boot adds nothing, so the total stays 0.
        assertEquals(0L, PreferenceUtils.getLong(app, "NPS_elapsed_time_total", -1L));
        List<ScheduledAlarm> armed = alarms(AlarmManager.ELAPSED_REALTIME_WAKEUP);
        assertEquals(1, armed.size());
        // The full 14 days are armed again from now.
        assertEquals(SystemClock.elapsedRealtime() + 14 * DAY, armed.get(0).triggerAtTime);
    }
}
