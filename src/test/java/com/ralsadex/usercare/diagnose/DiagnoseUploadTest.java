package com.ralsadex.usercare.diagnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.ralsadex.usercare.app.AppEnvironment;
import com.ralsadex.usercare.app.AsAndroid;
import com.ralsadex.usercare.app.MyApplication;
import com.ralsadex.usercare.business.cache.UserCareDB;
import com.ralsadex.usercare.business.diagnose.Bean.DiagnoseItem;
import com.ralsadex.usercare.business.diagnose.Bean.DiagnoseResult;
import com.ralsadex.usercare.business.diagnose.Bean.DiagnoseResultBean;
import com.ralsadex.usercare.business.battery.BatteryTempRequest;
import com.ralsadex.usercare.service.BatteryTempCheckService;
import com.ralsadex.usercare.service.job.BackgroundJobService;
import com.ralsadex.usercare.standin.UserCareServer;
import com.ralsadex.usercare.ui.activity.diagnose.HardwareDiagnoseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.TimerTask;

/**
 * Diagnose results and battery temperatures reach the stand-in server: stored rows
 * are sent when the user leaves the hardware test, and the day's temperature log is posted, or
 * left to a job until the phone is online.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnoseUploadTest {

    private static final String IMEI = "861234567890123";

    private Application app;

    @Before
    public void setUp() throws Exception {
        UserCareServer.start();
        app = MyApplication.getInstance();
    }

    private void giveImei() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(0, IMEI);
        AppEnvironment.setImei("");
    }

    /** What the stand-in server kept of the app's requests to the action, for this device. */
    private static List<JSONObject> sent(String action) throws Exception {
        return AsAndroid.received(action, IMEI);
    }

    /** Runs the main looper and gives the background work time, until the check holds or 5 s pass. */
    private static boolean await(java.util.concurrent.Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 100 && !check.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return check.call();
    }

    private static int storedRows() {
        return UserCareDB.getDB().selectAll(DiagnoseResultBean.class).size();
    }

    @Test
    public void leavingTheHardwareTestUploadsStoredResultsAndKeepsRefusedOnes() throws Exception {
        DiagnoseResultBean row = new DiagnoseResultBean();
        row.setResult(DiagnoseItem.Speaker, DiagnoseResult.Success);
        row.setResult(DiagnoseItem.SD_card, DiagnoseResult.Not_found);
        UserCareDB.getDB().insert(null, row, true);

        // without an IMEI the server refuses the record, and it stays for the next pass
        HardwareDiagnoseActivity screen = Robolectric.buildActivity(HardwareDiagnoseActivity.class).setup().get();
        screen.onBackClick();
        Thread.sleep(1500);
        assertEquals(1, storedRows());

        giveImei();
        screen = Robolectric.buildActivity(HardwareDiagnoseActivity.class).setup().get();
        screen.onBackClick();
        assertTrue(await(() -> storedRows() == 0));
        JSONObject sent = sent("saveDiagnose").get(sent("saveDiagnose").size() - 1);
        assertEquals("Success", sent.getString("speakerAuto"));
        assertEquals("NotFound", sent.getString("sdCardAuto"));
        assertEquals("Failed", sent.getString("overallResult"));
        assertEquals(row.mUserTestTime, sent.getString("userTestTime"));
    }

    private void sendTemperature(int tenthsOfDegree) throws InterruptedException {
        // the log is keyed by the millisecond; a phone's battery changes no faster
        Thread.sleep(2);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsOfDegree));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A day of temperatures: the service records each change, then its one-day timer fires. */
    private void logADay(int... temperatures) throws Exception {
        // the log is kept for the process's life; the host runs every test in one process
        Field log = BatteryTempCheckService.class.getDeclaredField("recorder");
        log.setAccessible(true);
        log.set(null, new BatteryTempRequest());
        BatteryTempCheckService service = Robolectric.buildService(BatteryTempCheckService.class).create().get();
        for (int t : temperatures) {
            sendTemperature(t);
        }
        Field endOfDay = BatteryTempCheckService.class.getDeclaredField("endTimerTask");
        endOfDay.setAccessible(true);
        ((TimerTask) endOfDay.get(service)).run();
    }

    @Test
    public void aDayOfBatteryTemperaturesIsPosted() throws Exception {
        giveImei();
        int before = sent("BatteryTempInfo").size();
        logADay(312, 335);
        List<JSONObject> posts = sent("BatteryTempInfo");
        assertEquals(before + 1, posts.size());
        String data = posts.get(before).getString("data");
        assertTrue(data, data.contains(":31.2") && data.contains(":33.5"));
    }

    @Test
    public void offlineTheLogWaitsForTheBatteryJob() throws Exception {
        giveImei();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        int before = sent("BatteryTempInfo").size();
        logADay(401);
        JobInfo job = shadowOf((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1477558839);
        assertEquals(BackgroundJobService.class.getName(), job.getService().getClassName());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        assertEquals(IMEI, job.getExtras().getString("imei"));
        assertEquals(before, sent("BatteryTempInfo").size());

        // online again: the system runs the job
        shadowOf(cm).setActiveNetworkInfo(online);
        BackgroundJobService jobs = Robolectric.buildService(BackgroundJobService.class).create().get();
        jobs.onStartJob(AsAndroid.job(job.getId(), job.getExtras()));
        assertTrue(await(() -> sent("BatteryTempInfo").size() == before + 1));
        assertTrue(sent("BatteryTempInfo").get(before).getString("data").contains(":40.1"));
    }
}
