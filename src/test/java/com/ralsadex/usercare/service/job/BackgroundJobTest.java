/*
 * Drives BackgroundJobService directly through onStartJob, with JobParameters built by job(id,
 * extras), and then checks each job's visible effect. Those effects are a forwarded service
 * intent, a blanked stored answer, a deleted feedback draft, or a body recorded by UserCareServer
 * under a request name. The run helper polls Robolectric's shadow until the service reports the
 * job finished and asserts that no reschedule was asked for; the offline battery test expects the
 * opposite flag. The last test starts no job at all and relies on a connectivity broadcast to send
 * the stored NPS answer. setUp starts the server and sets the phone's IMEI before every test.
 */
package com.ralsadex.usercare.service.job;

import static com.ralsadex.usercare.app.AsAndroid.job;
import static com.ralsadex.usercare.app.AsAndroid.phoneWithImei;
import static com.ralsadex.usercare.app.AsAndroid.received;
import static com.ralsadex.usercare.app.AsAndroid.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.PersistableBundle;

import com.alibaba.fastjson.JSONObject;
import com.ralsadex.base.utils.PreferenceUtils;
import com.ralsadex.library.component.db.property.Extra;
import com.ralsadex.usercare.app.MyApplication;
import com.ralsadex.usercare.business.cache.UserCareDB;
import com.ralsadex.usercare.business.services.bean.FeedBackBean;
import com.ralsadex.usercare.standin.UserCareServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The background jobs that JobScheduler runs in BackgroundJobService, by their ids, and the
 * upload of a stored survey answer when the network comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobTest {

    /**
     * The application from MyApplication.getInstance(), used to read stored preferences and,
     * through its shadow, the services the jobs start.
     */
    private Application app;

    /** The phone has an IMEI that the app may read. */
    @Before
    public void setUp() throws Exception {
        // Started before anything runs, so the uploads later read back through received(...) have
        // a server to reach.
        UserCareServer.start();
        app = MyApplication.getInstance();
        // The same IMEI is put into the battery job's extras further down.
        phoneWithImei("861234567890123");
    }

    /** Runs the job of this id in a new BackgroundJobService and waits until it reports its end. */
    private static BackgroundJobService run(int id, PersistableBundle extras) throws Exception {
        // A fresh service per call, so the finished and reschedule flags read below belong to this
        // job alone.
        BackgroundJobService service = Robolectric.buildService(BackgroundJobService.class).create().get();
        // onStartJob must return true, which in the JobService contract means the work goes on
        // after the call returns and the service calls jobFinished itself; until then polls the
        // shadow's finished flag for that call.
        assertTrue(service.onStartJob(job(id, extras)));
        until("job " + id + " finishes", () -> shadowOf(service).getIsJobFinished());
        // A successful run must not ask JobScheduler to run the job again.
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        return service;
    }

    @Test
    public void eachJobIdRunsItsWork() throws Exception {
        // e-card: handed to the activation service with its parameters
        BackgroundJobService service = Robolectric.buildService(BackgroundJobService.class).create().get();
        // The e-card job is not passed through run(), because its work is handed to another
        // service; the test therefore reads the started service intent instead of waiting for a
        // finished flag.
        service.onStartJob(job(1474530312, null));
        // Services are taken in start order, so size() - 1 picks the one this job just started.
        Intent ecard = shadowOf(app).getAllStartedServices().get(shadowOf(app).getAllStartedServices().size() - 1);
        assertEquals("com.ralsadex.usercare.START_FROM_JOB", ecard.getAction());
        // The JobParameters travel in the jobParameters extra, and their id must be the one the
        // job was started with.
        assertEquals(1474530312, ((android.app.job.JobParameters) ecard.getParcelableExtra("jobParameters")).getJobId());

        // NPS: the stored answer
        PreferenceUtils.saveStringValue(app, "NPS_answer", "{\"score\":8,\"comment\":\"From the job\"}");
        run(1474530375, null);
        // The NPS job is judged by the stored answer reading back empty once the job has ended.
        assertEquals("", PreferenceUtils.getString(app, "NPS_answer"));

        // feedback: the draft
        FeedBackBean draft = new FeedBackBean();
        draft.setmType(2);
        draft.setmTopic("Battery drains");
        draft.setmContent("It drains overnight.");
        draft.setmEmail("owner@example.com");
        // The draft is stored under the common key "draft", which is the key the selectAll query
        // below filters on through com_m_common_key.
        UserCareDB.getDB().insert(new Extra(null, "draft"), draft);
        run(1477558838, null);
        // No rows left under that key shows that the feedback job consumed the draft.
        assertEquals(0, UserCareDB.getDB().selectAll(FeedBackBean.class, " com_m_common_key = ? ", new String[] {"draft"}).size());

        // battery: the temperatures in the job's extras
        PersistableBundle battery = new PersistableBundle();
        battery.putString("imei", "861234567890123");
        // The data extra is a JSON map of one entry; the assertion below expects the same string
        // to reach the server unchanged.
        battery.putString("data", "{\"1765000000000\":41}");
        run(1477558839, battery);
        // The newest BatteryTempInfo body is taken, so an older upload cannot satisfy the check.
        JSONObject log = received("BatteryTempInfo").get(received("BatteryTempInfo").size() - 1);
        assertEquals("{\"1765000000000\":41}", log.getString("data"));
    }

    @Test
    public void aBatteryUploadThatFailsOfflineIsRunAgainLater() throws Exception {
        // With no active network the upload cannot go out; the job still has to finish, but it
        // must ask to be rescheduled.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PersistableBundle battery = new PersistableBundle();
        battery.putString("imei", "861234567890123");
        battery.putString("data", "{\"1765000000000\":41}");
        BackgroundJobService service = Robolectric.buildService(BackgroundJobService.class).create().get();
        // Started by hand rather than through run(), because run() asserts that no reschedule is
        // needed.
        service.onStartJob(job(1477558839, battery));
        until("the battery job finishes", () -> shadowOf(service).getIsJobFinished());
        assertTrue(shadowOf(service).getIsRescheduleNeeded());
    }

    @Test
    public void aStoredAnswerIsSentWhenTheNetworkComesBack() throws Exception {
        PreferenceUtils.saveStringValue(app, "NPS_answer", "{\"score\":6,\"comment\":\"Back online\"}");
        // Only the CONNECTIVITY_ACTION broadcast is sent here; the upload is seen when the stored
        // answer reads back empty.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until("the answer is sent", () -> PreferenceUtils.getString(app, "NPS_answer").isEmpty());
        JSONObject answer = received("npsAnswer").get(received("npsAnswer").size() - 1);
        // The server keeps the answer under body, so the comment is read from there.
        assertEquals("Back online", answer.getJSONObject("body").getString("comment"));
    }
}
