package com.ralsadex.usercare.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.ralsadex.usercare.standin.UserCareServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * What Android does for the app in the tests of its background jobs: it runs the services the app
 * starts, hands a job its parameters and waits while the app's worker threads finish. Also reads
 * what the stand-in server kept of the app's requests.
 */
public final class AsAndroid {

    private AsAndroid() {
    }

    /**
     * Waits until the condition holds, letting the main looper run meanwhile; fails after 10 s.
     */
    public static void until(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for: " + what);
    }

    /**
     * Waits for the app to start a service of the class, passing over the other services it
     * starts, and runs it on that intent.
     */
    public static <T extends Service> ServiceController<T> runStarted(Class<T> cls) throws Exception {
        return runStarted(cls, null);
    }

    /**
     * Waits for the app to start a service with the action (an implicit intent), or of the class
     * when the action is null, passing over the other services it starts, and runs the class on it.
     */
    public static <T extends Service> ServiceController<T> runStarted(Class<T> cls, String action) throws Exception {
        Application app = MyApplication.getInstance();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(app).getNextStartedService();
            if (next == null) {
                Thread.sleep(20);
            } else if (action != null ? action.equals(next.getAction())
                    : next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                return Robolectric.buildService(cls, next).create().startCommand(0, 1);
            }
        }
        fail("no " + cls.getSimpleName() + " was started" + (action == null ? "" : " with " + action));
        return null;
    }

    /**
     * Gives the phone an IMEI that the app may read, as the app's requests carry it.
     */
    public static void phoneWithImei(String imei) {
        Application app = MyApplication.getInstance();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(0, imei);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppEnvironment.setImei("");
    }

    /**
     * The parameters JobScheduler hands a job of this id.
     */
    public static JobParameters job(int id, PersistableBundle extras) {
        return new JobParameters(null, null, id, extras, null, null, 0, false, false, false, null, null, null);
    }

    /**
     * The alarms set now, of one type.
     */
    public static List<ScheduledAlarm> alarms(int type) {
        AlarmManager alarms = (AlarmManager) MyApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        List<ScheduledAlarm> found = new ArrayList<ScheduledAlarm>();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.type == type) {
                found.add(alarm);
            }
        }
        return found;
    }

    /**
     * What the stand-in server kept of the app's requests under an action key.
     */
    public static List<JSONObject> received(String key) throws Exception {
        List<JSONObject> kept = UserCareServer.start().stored.get(key);
        return kept == null ? new ArrayList<JSONObject>() : kept;
    }

    /**
     * What the stand-in server kept of one phone's requests under an action key.
     */
    public static List<JSONObject> received(String key, String imei) throws Exception {
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject request : received(key)) {
            if (imei.equals(request.getString("imei"))) {
                mine.add(request);
            }
        }
        return mine;
    }

    /**
     * The push registrations the stand-in server holds, by registration id.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, JSONObject> registrations() throws Exception {
        return (Map<String, JSONObject>) field(UserCareServer.class, "registrations").get(UserCareServer.start());
    }

    /**
     * Sets a static field back to what a new process starts with.
     */
    public static void resetStatic(Class<?> owner, String name, Object value) throws Exception {
        field(owner, name).set(null, value);
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
