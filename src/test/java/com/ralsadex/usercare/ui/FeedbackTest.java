/*
 * Drives the feedback screens under Robolectric. The tests open the feedback form, the report
 * history and the picture screens as real activities, fill their fields, and tap their buttons and
 * menu items. They then check the toasts, the request bodies the local server recorded per action,
 * and the FeedBackBean rows stored under the "outbox" and "draft" keys. setUp starts the server,
 * builds the main activity and writes two PNG copies into the media store, whose file paths the
 * tests attach as screenshots. The helpers form, attach and send each read the intent a screen
 * just started and feed a result back, so they must run against the same form in that order.
 */
package com.ralsadex.usercare.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralsadex.library.component.db.property.Extra;
import com.ralsadex.library.component.fragmentcontainer.FragmentArgs;
import com.ralsadex.library.component.fragmentcontainer.FragmentContainerActivity;
import com.ralsadex.library.support.abiz.ABizLogic.CacheMode;
import com.ralsadex.usercare.app.AsAndroid;
import com.ralsadex.usercare.app.MyApplication;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.cache.UserCareDB;
import com.ralsadex.usercare.business.services.ServicesLogic;
import com.ralsadex.usercare.business.services.bean.FeedBackBean;
import com.ralsadex.usercare.service.job.BackgroundJobService;
import com.ralsadex.usercare.standin.UserCareServer;
import com.ralsadex.usercare.ui.activity.main.MainActivity;
import com.ralsadex.usercare.ui.activity.picture.PicsActivity;
import com.ralsadex.usercare.ui.activity.picture.PicsPickPreviousActivity;
import com.ralsadex.usercare.ui.fragment.services.AddReportTabFragment;
import com.ralsadex.usercare.util.LoginPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Feedback: sending with its checks, the offline retry job, the history, and the screenshot
 * picker, preview, crop and pick-previous screens, with the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private Application app;
    /**
     * The main activity the form is launched from; form() reads this instance's next started
     * activity, so every launch has to go through it.
     */
    private MainActivity main;
    private UserCareServer server;
    /**
     * Media-store file paths of the two screenshots written in setUp; tests attach them, hand them
     * to the preview, or give them to the crop screen.
     */
    private String[] shots;

    @Before
    public void setUp() throws Exception {
        server = UserCareServer.start();
        app = MyApplication.getInstance();
        // setup() takes the activity through create, start and resume, so the feedback tab is
        // launched from a resumed screen.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the device's screenshots, in its media store
        shots = new String[2];
        // Each pass inserts a media row, copies flag.png into its content, then reads back the
        // DATA column, so shots holds file paths rather than content URIs.
        for (int i = 0; i < shots.length; i++) {
            ContentValues picture = new ContentValues();
            picture.put(MediaStore.Images.Media.DISPLAY_NAME, "shot" + i + ".png");
            picture.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
            try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
                // Both screenshots get identical bytes, so the tests can tell them apart only by
                // path.
                Files.copy(new File("stubs/server/data/flag.png").toPath(), out);
            }
            try (Cursor c = app.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
                // The query targets the single inserted row, so one moveToNext positions the
                // cursor on it before column 0 is read.
                c.moveToNext();
                shots[i] = c.getString(0);
            }
        }
    }

    /** The feedback form, as the home screen's Feedback row opens it. */
    private FragmentContainerActivity form() throws InterruptedException {
        // Launches the feedback tab from main with 1048578, then brings up the activity that
        // launch started using ContactUsTest.start.
        AddReportTabFragment.launch(main, 1048578);
        return ContactUsTest.start(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Casts without checking, so the id must name an EditText on that screen; a wrong id fails
     * with ClassCastException or NullPointerException.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static String text(Activity screen, int field) {
        return ((TextView) screen.findViewById(field)).getText().toString();
    }

    /** Taps Add screenshot and returns the pictures from the picker as it would. */
    private static void attach(Activity form, String... pictures) {
        // Tapping the tip starts the picker; the started intent is read back so receiveResult can
        // route the answer to the request the form made.
        form.findViewById(R.id.add_screenshot_tip_tv).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        // The paths go under "pics", the same key the real picker fills in its result intent in
        // twoPicturesArePickedPreviewedAndOneDeleted.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("pics", pictures));
    }

    /** Taps Send and returns what the stand-in received last under the action. */
    private JSONObject send(Activity form, String action) throws Exception {
        // Sends through the menu, lets pending work finish, then returns the last body recorded
        // for the action, so earlier sends in the same test are skipped.
        shadowOf(form).clickMenuItem(R.id.feedback_send);
        ContactUsTest.settle();
        // Indexing size minus one picks the newest entry; if nothing was recorded under the
        // action, this get fails the test.
        return AsAndroid.received(action).get(AsAndroid.received(action).size() - 1);
    }


    /**
     * Selects the feedback rows stored under the given common key; the tests use "outbox" and
     * "draft", and a null result becomes an empty list so callers can call size() or get()
     * directly.
     */
    private static List<FeedBackBean> rows(String key) {
        List<FeedBackBean> rows = UserCareDB.getDB().selectAll(FeedBackBean.class, " com_m_common_key = ? ", new String[] {key});
        return rows == null ? new ArrayList<FeedBackBean>() : rows;
    }

    @Test
    public void aSuggestionAndABugWithTwoScreenshotsAreSent() throws Exception {
        FragmentContainerActivity form = form();
        // The type is picked before typing, because the type decides which action the send posts
        // to: submitSuggestion here and submitProblem for a bug.
        form.findViewById(R.id.btnSuggesstion).performClick();
        type(form, R.id.topic_et, "Screen flickers");
        type(form, R.id.descrip_content_et, "At low brightness.");
        type(form, R.id.email_et, "owner@example.com");
        attach(form, shots[0], shots[1]);
        JSONObject suggestion = send(form, "submitSuggestion");
        assertEquals("Screen flickers", suggestion.getString("topic"));
        assertEquals(2, suggestion.getJSONArray("files").size());
        // Joining both fields into one string checks that the topic and the description were both
        // cleared after the send succeeded.
        assertEquals("", text(form, R.id.topic_et) + text(form, R.id.descrip_content_et));
        // The sent suggestion is also kept locally under the outbox key.
        assertEquals("Screen flickers", rows("outbox").get(0).getmTopic());

        form.findViewById(R.id.btnBUG).performClick();
        // The issue type opens a popup; its ListView is taken from the latest popup window the
        // application shows.
        form.findViewById(R.id.issue_type_ll).performClick();
        ListView issues = (ListView) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.select_popwindow_lv);
        // Clicks position 2, which the bug body then reports as the issue "Camera".
        issues.performItemClick(null, 2, 2);
        type(form, R.id.descrip_content_et, "The camera app closes.");
        attach(form, shots[0], shots[1]);
        JSONObject bug = send(form, "submitProblem");
        assertEquals("Camera", bug.getString("issue"));
        assertEquals(2, bug.getJSONArray("files").size());
        // The outbox now holds both reports, one row for each send.
        assertEquals(2, rows("outbox").size());
    }

    @Test
    public void theChecksRunInOrder() throws Exception {
        // Counts the general-question requests made so far, so the last assertion can show that
        // none of the three attempts reached the server.
        int sent = AsAndroid.received("submitGeneralQuestion").size();
        FragmentContainerActivity form = form();
        form.findViewById(R.id.ll_general_question).performClick();
        type(form, R.id.descrip_content_et, "How do I back up?");
        // With only a description filled in, the first failure reported is the missing topic.
        shadowOf(form).clickMenuItem(R.id.feedback_send);
        assertEquals(form.getString(R.string.no_topic), ShadowToast.getTextOfLatestToast());
        type(form, R.id.topic_et, "Backup");
        shadowOf(form).clickMenuItem(R.id.feedback_send);
        // With a topic but no email, the missing-email check fires next.
        assertEquals(form.getString(R.string.no_email), ShadowToast.getTextOfLatestToast());
        // An address with nothing after the "@" is not empty, so it passes the second check and is
        // rejected by the validity check instead, which is read after settle.
        type(form, R.id.email_et, "owner@");
        shadowOf(form).clickMenuItem(R.id.feedback_send);
        ContactUsTest.settle();
        assertEquals(form.getString(R.string.feedback_send_email_invalid_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, AsAndroid.received("submitGeneralQuestion").size());
    }

    @Test
    public void theDraftIsSentByTheRetryJobAndDeleted() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so connectivity can be restored after going offline with a null active network.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        FragmentContainerActivity form = form();
        form.findViewById(R.id.btnSuggesstion).performClick();
        type(form, R.id.topic_et, "Offline idea");
        type(form, R.id.descrip_content_et, "Sent later.");
        type(form, R.id.email_et, "owner@example.com");
        // Sending while offline leaves a pending job with id 1477558838 in the scheduler.
        shadowOf(form).clickMenuItem(R.id.feedback_send);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(scheduler.getPendingJob(1477558838));
        // Leaving the form with back stores the typed report as exactly one draft row.
        form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, rows("draft").size());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The job service is built directly, and its job is started by hand with the same id and
        // an empty bundle.
        BackgroundJobService service = Robolectric.buildService(BackgroundJobService.class).create().get();
        service.onStartJob(AsAndroid.job(1477558838, new PersistableBundle()));
        // After settling, the draft has been posted as a suggestion with its topic, its row is
        // gone, and the job reports itself finished.
        ContactUsTest.settle();
        assertEquals("Offline idea", AsAndroid.received("submitSuggestion").get(AsAndroid.received("submitSuggestion").size() - 1).getString("topic"));
        assertEquals(0, rows("draft").size());
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    /**
     * Opens the report history fragment by class name inside the fragment container; static so
     * outboxTitles can call it.
     */
    private static FragmentContainerActivity history() throws InterruptedException {
        return ContactUsTest.start(new Intent(MyApplication.getInstance(), FragmentContainerActivity.class)
                .putExtra("className", "com.ralsadex.usercare.ui.fragment.services.ProbReportMainFragment"));
    }

    /** Puts an "Older" and a "Newer" report the gap apart in the outbox and lists the history's topics. */
    private static String outboxTitles(long gap) throws InterruptedException {
        // Older is stored at the current time and Newer at that time plus gap; with a gap of 1000,
        // Newer is 1000 ms later, so a newest-first list shows them in the reverse of insert
        // order.
        String[] topics = {"Older", "Newer"};
        for (int i = 0; i < topics.length; i++) {
            FeedBackBean sent = new FeedBackBean();
            // The topic doubles as the id, which keeps the two rows distinct.
            sent.setId(topics[i]);
            sent.setmType(2);
            sent.setmTopic(topics[i]);
            sent.setmTime(System.currentTimeMillis() + gap * i);
            // Each row is stored with an Extra whose key is "outbox", the key rows() queries.
            UserCareDB.getDB().insert(new Extra(null, "outbox"), sent);
        }
        ListView list = (ListView) history().findViewById(R.id.listView);
        return StartTest.titles(list, R.id.feedback_topic_tv).toString();
    }

    @Test
    public void loggedOutTheHistoryIsTheOutbox() throws Exception {
        // Before anything is inserted, the empty layout is visible; after two outbox rows are
        // inserted, they are listed newest first.
        assertEquals(View.VISIBLE, history().findViewById(R.id.layoutEmpty).getVisibility());
        assertEquals("[Newer, Older]", outboxTitles(1000));
    }

    @Test
    public void reportsAMonthApartListTheNewerFirst() throws Exception {
        // The 30L keeps the month, 2,592,000,000 ms, in long arithmetic; computed as int, the
        // product would pass 2,147,483,647 and overflow.
        assertEquals("[Newer, Older]", outboxTitles(30L * 24 * 60 * 60 * 1000));
    }

    @Test
    public void aSentItemStaysInTheHistoryWhenBackKeepsADraft() throws Exception {
        FragmentContainerActivity form = form();
        form.findViewById(R.id.btnSuggesstion).performClick();
        type(form, R.id.topic_et, "Kept");
        type(form, R.id.descrip_content_et, "Sent first.");
        type(form, R.id.email_et, "owner@example.com");
        // The send puts the suggestion in the outbox; the back press that follows stores a draft
        // as well.
        send(form, "submitSuggestion");
        form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, rows("draft").size());
        ListView list = (ListView) history().findViewById(R.id.listView);
        // Only the sent item is listed, though a draft row exists too.
        assertEquals("[Kept]", StartTest.titles(list, R.id.feedback_topic_tv).toString());
    }

    @Test
    public void loggedInTheHistoryComesFromTheServer() throws Exception {
        FeedBackBean problem = new FeedBackBean();
        problem.setmIssueType("Battery and charging");
        problem.setmContent("It drains overnight.");
        problem.setmEmail("owner@example.com");
        // Posts a problem straight through ServicesLogic with caching disabled, then logs in, so
        // the history built from the server's reports includes it.
        ServicesLogic.create(CacheMode.disable).submitProblem(problem, null);
        LoginPrefs.setLoggedIn(true);
        ListView list = (ListView) history().findViewById(R.id.listView);
        // This problem has no topic, so the first row's topic view shows its issue type.
        assertEquals("Battery and charging", StartTest.titles(list, R.id.feedback_topic_tv).get(0));
    }

    @Test
    public void twoPicturesArePickedPreviewedAndOneDeleted() throws Exception {
        FragmentContainerActivity form = form();
        form.findViewById(R.id.add_screenshot_tip_tv).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        // The picker is started from the form's own intent so its result can be handed back to the
        // form below.
        FragmentContainerActivity picker = ContactUsTest.start(pick);
        GridView grid = (GridView) picker.findViewById(R.id.picGrid);
        // Two grid cells are clicked so both pictures are selected before Done.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        shadowOf(picker).clickMenuItem(R.id.picture_pick_done);
        // Kept to compare with what the preview returns after the deletion.
        String[] picked = shadowOf(picker).getResultIntent().getStringArrayExtra("pics");
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        AdapterView<?> thumbs = (AdapterView<?>) form.findViewById(R.id.noScrollgridview);
        assertEquals(2, thumbs.getAdapter().getCount());
        // Tapping the second thumbnail starts the preview on that picture.
        thumbs.performItemClick(null, 1, 1);
        Intent preview = shadowOf(form).getNextStartedActivity();
        PicsActivity pics = Robolectric.buildActivity(PicsActivity.class, preview).setup().get();
        // Delete removes the picture being shown, which is the second one, so back returns only
        // picked[0] under "images".
        shadowOf(pics).clickMenuItem(R.id.delete);
        pics.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertArrayEquals(new String[] {picked[0]}, shadowOf(pics).getResultIntent().getStringArrayExtra("images"));
        // Passing the preview's result to the form shrinks its thumbnails from 2 to 1.
        shadowOf(form).receiveResult(preview, Activity.RESULT_OK, shadowOf(pics).getResultIntent());
        assertEquals(1, thumbs.getAdapter().getCount());
    }

    @Test
    public void thePreviewKeepsItsPicturesWhenRecreated() throws Exception {
        // The preview takes its pictures as "imageArr" and the starting page as "index".
        Intent preview = new Intent(app, PicsActivity.class)
                .putExtra("imageArr", new ArrayList<String>(Arrays.asList(shots[0], shots[1])))
                .putExtra("index", 1);
        // recreate() destroys the activity and rebuilds it from its saved state, after which the
        // pager must still hold both pictures and show page 1.
        PicsActivity pics = Robolectric.buildActivity(PicsActivity.class, preview).setup().recreate().get();
        ViewPager pager = (ViewPager) pics.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void theCropScreenShowsThePictureAndPickPreviousConfirms() throws Exception {
        // Opens the crop fragment with the first screenshot's path as its "pic" argument, then
        // checks that its image view received a drawable.
        FragmentContainerActivity crop = ContactUsTest.start(new Intent(app, FragmentContainerActivity.class)
                .putExtra("className", "com.ralsadex.usercare.ui.fragment.crop.PhotoSettingFragment")
                .putExtra("args", new FragmentArgs().add("pic", shots[0])));
        assertNotNull(((ImageView) crop.findViewById(R.id.CropImageView)).getDrawable());
        Intent intent = new Intent(app, PicsPickPreviousActivity.class)
                .putExtra("imageArr", new ArrayList<String>(Arrays.asList(shots[0], shots[1])));
        PicsPickPreviousActivity previous = Robolectric.buildActivity(PicsPickPreviousActivity.class, intent).setup().get();
        // Confirm returns both given paths under "images" with "confirm" set; false is the default
        // read when that extra is absent.
        previous.findViewById(R.id.btnConfirm).performClick();
        assertTrue(shadowOf(previous).getResultIntent().getBooleanExtra("confirm", false));
        assertEquals(2, shadowOf(previous).getResultIntent().getStringArrayExtra("images").length);
    }
}
