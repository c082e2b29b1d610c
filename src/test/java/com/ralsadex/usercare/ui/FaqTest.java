/*
 * Drives the FAQ, user-manual and FAQ-search screens and the FAQ upload service against
 * UserCareServer, which is started in setUp along with a reset of FaqSearcher's current flag.
 * Screens are built with Robolectric and polled through waitFor, which pumps the main looper until
 * a condition holds or fifteen seconds pass. Stored categories and manual entries are read back
 * from UserCareDB. The manual test plays the system's DownloadManager by hand: it copies the file
 * into place, marks the request successful and delivers the completion broadcast to
 * APKDownloadReceiver. The last three tests call FaqManager.dispatchResult directly with
 * hand-built FaqBeans to pin down the highlight and snippet rules.
 */
package com.ralsadex.usercare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.usercare.app.AsAndroid;
import com.ralsadex.usercare.app.MyApplication;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.cache.UserCareDB;
import com.ralsadex.usercare.business.faq.FaqManager;
import com.ralsadex.usercare.business.faq.FaqSearcher;
import com.ralsadex.usercare.business.faq.bean.FaqBean;
import com.ralsadex.usercare.business.faq.bean.FaqCatogryBean;
import com.ralsadex.usercare.business.faq.bean.FaqCountDetailBean;
import com.ralsadex.usercare.business.faq.bean.FaqUploadBean;
import com.ralsadex.usercare.business.manual.bean.UserManualBean;
import com.ralsadex.usercare.receiver.APKDownloadReceiver;
import com.ralsadex.usercare.service.faq.FaqUploadService;
import com.ralsadex.usercare.standin.UserCareServer;
import com.ralsadex.usercare.ui.activity.faq.FaqActivity;
import com.ralsadex.usercare.ui.activity.faq.FaqDetailActivity;
import com.ralsadex.usercare.ui.activity.main.MainActivity;
import com.ralsadex.usercare.ui.activity.search.FaqSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * FAQ and user manual by touch, against the stand-in server, and the FAQ search rules.
 */
@RunWith(RobolectricTestRunner.class)
public class FaqTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        UserCareServer.start();
        app = MyApplication.getInstance();
        // Cleared so that each test starts without a flag left behind by an earlier search.
        FaqSearcher.clearCurrentFlag();
    }

    /** Runs the main looper until the condition holds, for at most fifteen seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each round, so one that already holds returns at once.
        // After the deadline it is called once more, and the assert fails with "timed out" if it
        // is still false.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /** Lays the view out on a phone-sized screen. */
    static void layOut(View view) {
        // Exact specs of 1080 by 1920 force a phone-sized layout, so isShown answers for a
        // laid-out window and a RecyclerView creates the child views that getChildAt reads.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (on) {
            // A connected Wi-Fi NetworkInfo is built afresh rather than restored from a saved one;
            // null means no active network.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        } else {
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    private static List<FaqCatogryBean> stored(String language) {
        // Categories are kept per language in the language column, and this returns every stored
        // row for the given language.
        return UserCareDB.getDB().selectAll(FaqCatogryBean.class, "language = ?", new String[] {language});
    }

    /** Starts the home screen, which fetches the FAQ and the manual list on its own. */
    private void startHome() throws Exception {
        // The home screen is only built here; completion is detected by the database holding two
        // English categories and two manual entries, which the later checks rely on.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> stored("en").size() == 2
                && UserCareDB.getDB().selectAll(UserManualBean.UserManualEntity.class).size() == 2);
    }

    @Test
    public void theHomeScreenPrefetchesTheLanguagesCategories() throws Exception {
        startHome();
        // Only English categories are fetched, so French stays empty, and the first stored
        // category carries both of its FAQs.
        assertEquals("Battery", stored("en").get(0).categoryName);
        assertEquals(2, stored("en").get(0).faqList.size());
        assertTrue(stored("fr").isEmpty());
    }

    @Test
    public void theHomeScreenStoresTheManualListByLanguageName() throws Exception {
        startHome();
        // hasUserManual defaults to false, so it reads true only once the app has stored it.
        assertTrue(PrefsUtils.loadPrefBoolean(app, "hasUserManual", false));
        List<String> languages = new ArrayList<String>();
        for (UserManualBean.UserManualEntity entity : UserCareDB.getDB().selectAll(UserManualBean.UserManualEntity.class)) {
            languages.add(entity.getSupportLanguage());
        }
        // Sorted so the check does not depend on the order rows come back from the database.
        Collections.sort(languages);
        // relabelled from the English names the server gives to the names in their own language
        assertEquals("[English, Français]", languages.toString());
    }

    @Test
    public void categoriesAreListedAndATapOpensOne() throws Exception {
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) faq.findViewById(R.id.recycler_view);
        // The two categories must arrive before layOut, because RecyclerView only creates child
        // views for the items it holds when it is laid out.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        layOut(faq.getWindow().getDecorView());
        assertEquals(View.GONE, faq.findViewById(R.id.ll_error_tips).getVisibility());
        // without a manual list the manual row is hidden, its buttons with it
        assertFalse(faq.findViewById(R.id.iv_download).isShown());
        // the row's tap target holds its name
        View target = list.getChildAt(1).findViewById(R.id.lay_faq_item);
        // Child 1 is the second category, and its id 2 is what the tap puts into faq_item_id
        // below.
        assertEquals("Calls and network", ((TextView) target.findViewById(R.id.tv_faq_name)).getText().toString());
        target.performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(FaqDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check instead of matching.
        assertEquals(2, detail.getIntExtra("faq_item_id", -1));
    }

    @Test
    public void withoutNetworkTheErrorShowsAndRetryLoadsOnceOnline() throws Exception {
        setNetwork(false);
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        final View error = faq.findViewById(R.id.ll_error_tips);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(faq.getString(R.string.faq_retry), ((TextView) error.findViewById(R.id.tv_retry)).getText().toString());
        // While offline, retry only shows the nonenetwork toast; the second tap, after
        // setNetwork(true), loads the two categories and hides the error.
        faq.findViewById(R.id.tv_retry).performClick();
        assertEquals(faq.getString(R.string.nonenetwork), ShadowToast.getTextOfLatestToast());
        setNetwork(true);
        faq.findViewById(R.id.tv_retry).performClick();
        final RecyclerView list = (RecyclerView) faq.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void aManualIsDownloadedThenReopenedWithoutARequest() throws Exception {
        startHome();
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        assertEquals(View.VISIBLE, faq.findViewById(R.id.manual_linear).getVisibility());
        assertEquals(View.GONE, faq.findViewById(R.id.iv_read).getVisibility());
        // Downloading asks for confirmation: dialog_button2 on the latest dialog confirms, and
        // idling the looper lets the request reach DownloadManager.
        faq.findViewById(R.id.iv_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button2).performClick();
        ShadowLooper.idleMainLooper();

        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request is enqueued. Its id is saved under UserManualDownloadId, and the
        // test uses that id to find the request and to fill in the completion broadcast.
        assertEquals(1, shadowOf(dm).getRequestCount());
        long id = PrefsUtils.loadPrefLong(app, "UserManualDownloadId", -1);
        assertEquals("http://api.usercare.example:8000/usercare/files/user_manual_en.pdf",
                shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
        // the system's download: the file arrives, the request succeeds, and it announces that
        File pdf = new File(app.getExternalFilesDir(null), "UserCare/usermanual/user_manual_en.pdf");
        // The PDF is copied from the server's data folder to UserCare/usermanual in the external
        // files dir. Files.copy without a replace option fails if the target already exists.
        pdf.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/data/user_manual_en.pdf").toPath(), pdf.toPath());
        // The status is set to successful before the receiver runs, so the receiver finds a
        // finished download.
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The receiver is called directly with ACTION_DOWNLOAD_COMPLETE and the saved id, in the
        // form the system's broadcast takes.
        new APKDownloadReceiver().onReceive(app,
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
        assertNotNull(((ImageView) faq.findViewById(R.id.iv_read)).getDrawable());
        assertTrue(faq.findViewById(R.id.iv_read).isShown());
        assertEquals(faq.getString(R.string.faq_read_user_manual),
                ((TextView) faq.findViewById(R.id.tv_manual_name)).getText().toString());

        // Earlier starts are cleared so the next intent read is the one this second tap starts.
        // With the file present, confirming opens it as application/pdf and the request count
        // stays at one, so no new download was made.
        shadowOf(app).clearNextStartedActivities();
        faq.findViewById(R.id.iv_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button2).performClick();
        ShadowLooper.idleMainLooper();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    @Test
    public void aCategoryShowsItsQuestionsAndAnswersWithPictures() throws Exception {
        // The category is given by name and by id 1, and its two questions must fill the list.
        Intent intent = new Intent(app, FaqDetailActivity.class).putExtra("faq_item_name", "Battery").putExtra("faq_item_id", 1);
        FaqDetailActivity detail = Robolectric.buildActivity(FaqDetailActivity.class, intent).setup().get();
        final ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.faq_elv);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        FaqBean first = (FaqBean) list.getExpandableListAdapter().getGroup(0);
        assertEquals("How do I make the battery last longer?", first.topic);
        // getChildView with a null convertView inflates the first answer's view so its text can be
        // checked.
        TextView answer = (TextView) list.getExpandableListAdapter().getChildView(0, 0, true, null, list)
                .findViewById(R.id.tv_faq_des);
        assertTrue(answer.getText().toString().startsWith("Lower the screen brightness"));
        // the brief's picture is fetched from the server and kept on disk
        final File picture = new File(app.getExternalFilesDir(null), "faq_images/faq_brightness.png");
        // waitFor polls until the file appears on disk.
        waitFor(picture::exists);
    }

    @Test
    public void aQueryHighlightsItsMatchesAndAnEmptyQueryClears() throws Exception {
        // type 1 is passed as an extra. The search bar is a custom action-bar view that exists
        // only once set up, so waitFor polls for it.
        FaqSearchActivity search = Robolectric.buildActivity(FaqSearchActivity.class,
                new Intent(app, FaqSearchActivity.class).putExtra("type", 1)).setup().get();
        waitFor(() -> search.getSupportActionBar().getCustomView() != null);
        SearchView bar = (SearchView) search.getSupportActionBar().getCustomView().findViewById(R.id.search_view);
        final ExpandableListView results = (ExpandableListView) search.findViewById(R.id.faq_search_elv);
        // The query is set without submitting, and results are expected from the text change
        // alone.
        bar.setQuery("SIM", false);
        waitFor(() -> results.getExpandableListAdapter().getGroupCount() == 1);
        FaqBean hit = (FaqBean) results.getExpandableListAdapter().getGroup(0);
        // The snippet ends in "..." and has SIM wrapped in a font tag with colour #039be5.
        assertEquals("that the <font color='#039be5'>SIM</font> card is inserted and that airplane mode is...",
                hit.briefHightLight);
        assertFalse(search.findViewById(R.id.tv_error).isShown());
        // loading shows its dialog; no spinner is left turning over the results
        assertFalse(search.findViewById(R.id.progressbar).isShown());
        // Clearing the query empties the results straight away, with no waitFor.
        bar.setQuery("", false);
        assertEquals(0, results.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void theUploadServicePostsTheReadCounts() throws Exception {
        // READ_PHONE_STATE is granted and slot 0's IMEI is set so the service can read it; the
        // upload carries imei at the top level and the counts under body.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(0, "861234567890123");
        FaqCountDetailBean count = new FaqCountDetailBean();
        count.faqId = 101L;
        count.readCount = 3;
        count.prosCount = 1;
        FaqUploadBean upload = new FaqUploadBean();
        upload.language = "en";
        upload.countDetail = new ArrayList<FaqCountDetailBean>(Collections.singletonList(count));
        Intent intent = new Intent(app, FaqUploadService.class).putExtra("paramsKey", upload);
        // handleIntent runs onHandleIntent on the test thread, and the recorded uploadFaq bodies
        // are then awaited.
        Robolectric.buildIntentService(FaqUploadService.class, intent).create().handleIntent();

        waitFor(() -> !AsAndroid.received("uploadFaq").isEmpty());
        List<JSONObject> uploads = AsAndroid.received("uploadFaq");
        JSONObject body = uploads.get(uploads.size() - 1).getJSONObject("body");
        assertEquals("861234567890123", uploads.get(uploads.size() - 1).getString("imei"));
        assertEquals("en", body.getString("language"));
        assertEquals(3, body.getJSONArray("countDetail").getJSONObject(0).getIntValue("readCount"));
        assertEquals(101L, body.getJSONArray("countDetail").getJSONObject(0).getLongValue("faqId"));
    }

    /** Runs one search through the searcher and returns what it found. */
    private static List<FaqBean> search(String key, FaqBean... faqs) throws Exception {
        // A list holds the result because the callback runs later and the anonymous class can only
        // capture final locals; the first delivery is returned.
        final List<List<FaqBean>> found = new ArrayList<List<FaqBean>>();
        List<FaqBean> list = new ArrayList<FaqBean>();
        Collections.addAll(list, faqs);
        // Each search carries its own flag built from the key.
        FaqManager.getInstance().dispatchResult(new FaqSearcher() {
            @Override
            protected void onSuccess2(List<FaqBean> result, String flag) {
                found.add(result);
            }
        }, key, list, "search-" + key);
        waitFor(() -> !found.isEmpty());
        return found.get(0);
    }

    private static FaqBean faq(String topic, String brief) {
        FaqBean faq = new FaqBean();
        faq.topic = topic;
        // brief is wrapped in a p tag while briefNoHtmlTag keeps the bare text, so marking can be
        // checked both inside and outside markup.
        faq.brief = "<p>" + brief + "</p>";
        faq.briefNoHtmlTag = brief;
        return faq;
    }

    @Test
    public void aTopicMatchIsMarkedAndOthersWithoutTheKeyAreDropped() throws Exception {
        List<FaqBean> found = search("Wi-Fi", faq("Wi-Fi drops", "Restart the router."),
                faq("Battery", "Charge it overnight."));
        // Only the Wi-Fi FAQ contains the key, so the Battery one is dropped, and a match in the
        // topic alone leaves briefHightLight empty.
        assertEquals(1, found.size());
        assertEquals("<font color='#039be5'>Wi-Fi</font> drops", found.get(0).topic);
        assertEquals("", found.get(0).briefHightLight);
    }

    @Test
    public void aBriefMatchGivesASnippetFromAWordStartWithAnEllipsis() throws Exception {
        String brief = "Open Settings, then Display, then Sleep, and choose a shorter time so that the screen "
                + "turns off sooner and the battery lasts longer through a long working day.";
        List<FaqBean> found = search("battery", faq("Screen", brief));
        String snippet = found.get(0).briefHightLight;
        // 25 characters back from the match, moved to the next word start; 75 on from the match
        assertTrue(snippet, snippet.startsWith("off sooner and the <font color='#039be5'>battery</font>"));
        // The snippet ends in "...", the full brief is marked as well, and the opening words are
        // cut away.
        assertTrue(snippet, snippet.endsWith("..."));
        assertTrue(found.get(0).brief.contains("<font color='#039be5'>battery</font>"));
        assertFalse(snippet.contains("Open Settings"));
    }

    @Test
    public void aKeyThatIsAlsoATagNameIsMarkedInTheTextOnly() throws Exception {
        List<FaqBean> found = search("p", faq("Screen", "Tap the power key."));
        // Only the p in "Tap" is marked: the p of "power" stays plain and the surrounding p tags
        // are left intact.
        assertEquals("<p>Ta<font color='#039be5'>p</font> the power key.</p>", found.get(0).brief);
    }
}
