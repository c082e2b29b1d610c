/*
 * Runs parts of the base framework under Robolectric to pin down what the app relies on. It covers
 * settings lookups and cache times, bean storage keyed by an Extra, the WorkTask callback order
 * and threads, cancellation, and the failure path of the NPS upload. The asynchronous tests poll
 * with waitFor, which drives the main looper so that callbacks posted to it can run.
 */
package com.ralsadex.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.ralsadex.base.utils.PreferenceUtils;
import com.ralsadex.library.common.context.GlobalContext;
import com.ralsadex.library.common.settings.SettingUtility;
import com.ralsadex.library.component.db.property.Extra;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.support.task.WorkTask;
import com.ralsadex.usercare.business.cache.UserCareDB;
import com.ralsadex.usercare.business.nps.NpsUploadTask;
import com.ralsadex.usercare.business.services.bean.FeedBackBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The base framework's rules that the jobs rest on, as the app uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    /** Runs the main looper until the condition holds (at most five seconds). */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Idling the main looper runs callbacks the tasks posted, and the short sleep lets worker
        // threads move on. The final assertion turns a timeout into a test failure.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void settingsGiveTheValuesAndExtrasTheAppReads() {
        assertEquals("10003", SettingUtility.getStringSetting("feedback"));
        assertEquals("usercare/getFeedbackHistory", SettingUtility.getSetting("getFeedbackHistory").getValue());
        // Cache times are in seconds: 600 is ten minutes, against the default of 86400.
        assertEquals(600, ABizLogic.getCacheValidTime(SettingUtility.getSetting("getFeedbackHistory")));
        // an action without a valid time keeps the default of a day
        assertEquals(24 * 60 * 60, ABizLogic.getCacheValidTime(SettingUtility.getSetting("submitProblem")));
        // An unknown key gives null rather than throwing.
        assertEquals(null, SettingUtility.getSetting("no_such_key"));
    }

    @Test
    public void beansAreStoredQueriedByExtraKeyAndDeleted() {
        FeedBackBean draft = new FeedBackBean();
        draft.setmTopic("draft topic");
        draft.setmPics(new String[] {"/sdcard/a.jpg", "/sdcard/b.jpg"});
        FeedBackBean sent = new FeedBackBean();
        sent.setmTopic("outbox topic");
        // The Extra's second value is the key that the queries below match in com_m_common_key.
        UserCareDB.getDB().insert(new Extra(null, "draft"), draft);
        UserCareDB.getDB().insert(new Extra(null, "outbox"), sent);

        List<FeedBackBean> drafts = UserCareDB.getDB().selectAll(FeedBackBean.class, " com_m_common_key = ? ",
                new String[] {"draft"});
        assertEquals(1, drafts.size());
        assertEquals("draft topic", drafts.get(0).getmTopic());
        // The picture array must come back whole and in order.
        assertArrayEquals(new String[] {"/sdcard/a.jpg", "/sdcard/b.jpg"}, drafts.get(0).getmPics());

        // storing the same bean again replaces its row
        draft.setmTopic("edited");
        UserCareDB.getDB().insert(new Extra(null, "draft"), draft);
        assertEquals("edited", UserCareDB.getDB().selectAll(FeedBackBean.class, " com_m_common_key = ? ",
                new String[] {"draft"}).get(0).getmTopic());

        // delete removes the one draft bean. deleteAll then clears the outbox rows, so the
        // unfiltered query finds nothing.
        UserCareDB.getDB().delete(null, draft);
        assertEquals(0, UserCareDB.getDB().selectAll(FeedBackBean.class, " com_m_common_key = ? ",
                new String[] {"draft"}).size());
        UserCareDB.getDB().deleteAll(new Extra(null, "outbox"), FeedBackBean.class);
        assertEquals(0, UserCareDB.getDB().selectAll(FeedBackBean.class).size());
    }

    @Test
    public void taskCallbacksRunInOrderAndWorkRunsOffTheMainThread() throws Exception {
        final List<String> calls = new ArrayList<String>();
        final Thread[] workThread = new Thread[1];
        // The callbacks record their names so the order can be checked. The work thread is kept so
        // it can be compared with the main thread.
        new WorkTask<String, Void, String>() {
            @Override
            protected void onPrepare() {
                calls.add("prepare");
            }

            @Override
            public String workInBackground(String... params) {
                workThread[0] = Thread.currentThread();
                return params[0] + "!";
            }

            @Override
            protected void onSuccess(String result) {
                // onSuccess must run on the main looper's thread.
                assertEquals(Looper.getMainLooper().getThread(), Thread.currentThread());
                calls.add("success " + result);
            }

            @Override
            protected void onFinished() {
                calls.add("finished");
            }
        }.execute("done");
        // Waits for all three callbacks before checking their order.
        waitFor(() -> calls.size() == 3);
        assertEquals("[prepare, success done!, finished]", calls.toString());
        assertNotEquals(Looper.getMainLooper().getThread(), workThread[0]);
    }

    @Test
    public void aTaskCancelledWhileItWorksEndsOnce() throws Exception {
        final List<String> calls = new ArrayList<String>();
        // The latch lets the test cancel only once the work has begun.
        final java.util.concurrent.CountDownLatch working = new java.util.concurrent.CountDownLatch(1);
        WorkTask<Void, Void, Void> task = new WorkTask<Void, Void, Void>() {
            @Override
            public Void workInBackground(Void... params) {
                working.countDown();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return null;
            }

            @Override
            protected void onCancelled() {
                calls.add("cancelled");
            }

            @Override
            protected void onFinished() {
                calls.add("finished");
            }
        }.execute();
        working.await();
        // Passing false means the sleeping worker isn't interrupted. The 400 ms pause outlasts its
        // 200 ms of work, so any callback that the work's end causes has been posted by then.
        task.cancel(false);
        Thread.sleep(400);
        waitFor(() -> calls.size() >= 2);
        // onCancelled and onFinished each ran once, in that order.
        assertEquals("[cancelled, finished]", calls.toString());
    }

    @Test
    public void aFailedUploadReachesOnFailureAndKeepsTheAnswer() throws Exception {
        GlobalContext app = GlobalContext.getInstance();
        // Clearing the saved answer first means the value asserted below can only come from the
        // failure path.
        PreferenceUtils.saveStringValue(app, "NPS_answer", "");
        // not JSON: the task fails with resultIllegal, and its onFailure keeps the answer for later
        final boolean[] failed = new boolean[1];
        new NpsUploadTask(app, "{ not json }") {
            @Override
            protected void onFailure(TaskException exception) {
                // Calling super keeps the task's own failure handling; the flag only signals that
                // it ran.
                super.onFailure(exception);
                failed[0] = true;
            }
        }.execute();
        waitFor(() -> failed[0]);
        assertEquals("{ not json }", PreferenceUtils.getString(app, "NPS_answer"));
    }
}
