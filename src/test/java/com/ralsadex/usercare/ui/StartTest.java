/*
 * Robolectric tests of how the app starts and what its home screen offers. Each test first starts
 * UserCareServer and takes the MyApplication instance, then builds MainActivity through start()
 * and inspects the result through Robolectric shadows. Those results include the registered
 * receivers, the home list rows, the phone-state permission flow, IMEI lookup through a content
 * provider, log-out from the options menu, the side menu and the banner. Login and IMEI values
 * live in app-wide holders (LoginPrefs, AppEnvironment), so a test sets them before start() when
 * its result depends on them.
 */
package com.ralsadex.usercare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.base.utils.PreferenceUtils;
import com.ralsadex.library.component.fragmentcontainer.FragmentContainerActivity;
import com.ralsadex.usercare.app.AppEnvironment;
import com.ralsadex.usercare.app.MyApplication;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.receiver.APKDownloadReceiver;
import com.ralsadex.usercare.receiver.NPSAnswerUploadReceiver;
import com.ralsadex.usercare.receiver.SimStateChangedReceiver;
import com.ralsadex.usercare.standin.UserCareServer;
import com.ralsadex.usercare.ui.activity.ad.AdActivity;
import com.ralsadex.usercare.ui.activity.main.MainActivity;
import com.ralsadex.usercare.util.LoginPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: MyApplication, then the home screen with its rows, options menu and side menu.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The running application, read back through shadowOf to see its receivers, granted
     * permissions and the activities started from it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before any activity is built, because MainActivity sends requests while it starts
        // and settle waits for their answers.
        UserCareServer.start();
        app = MyApplication.getInstance();
    }

    private MainActivity start() {
        // setup() drives the activity through create, start, resume and becoming visible before it
        // is returned.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks that start-up posted to the main looper, so views and fields already show
        // their effects when the test reads them.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Lets the start-up requests to the stand-in server come back. */
    private static void settle() throws InterruptedException {
        // Fifty rounds of idling plus a 20 ms sleep give background answers about one second of
        // wall-clock time to post back to the main thread, and each round runs whatever they
        // posted.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** The titles of the list's rows, laid out on a phone-sized screen. */
    static List<String> titles(ListView list, int titleId) {
        List<String> titles = new ArrayList<String>();
        // getView with a null convertView inflates a fresh row for each position. Rows whose
        // layout has no view with titleId are skipped, so the result can be shorter than the
        // adapter's count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(titleId);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void theAppInitialisesAndRegistersItsReceivers() {
        assertTrue(MyApplication.isInitSuccess);
        assertNotNull(AppEnvironment.getDirectoryManager());
        // The application fills a lookup from a resolution string to a camera label. The test
        // checks only this one entry.
        assertEquals("13.0 MP", MyApplication.mCameraPixelsMap.get("4160*3120"));
        List<Class<?>> registered = new ArrayList<Class<?>>();
        // Collects the class of every receiver registered on the application context. The contains
        // check below needs just one registration per class, so duplicates do not matter.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            registered.add(w.getBroadcastReceiver().getClass());
        }
        // Each of the four receiver classes must be among those registered, and its simple name is
        // the failure message.
        for (Class<? extends BroadcastReceiver> receiver : new Class[] {APKDownloadReceiver.class,
                NPSAnswerUploadReceiver.class, SimStateChangedReceiver.class,
                com.google.android.gcm.GCMBroadcastReceiver.class}) {
            assertTrue(receiver.getSimpleName(), registered.contains(receiver));
        }
    }

    @Test
    public void homeRowsFollowTheSettingsAndATapOpensDeviceInfo() throws Exception {
        MainActivity main = start();
        // the user manual list arrives meanwhile; without a FAQ row no row is retitled for it
        settle();
        ListView list = (ListView) main.findViewById(R.id.content_frame).findViewById(R.id.listView);
        // The order is checked, and only rows that have a main_menuTitle view take part.
        assertEquals("[Feedback, E-warranty, Hardware test, Device info]", titles(list, R.id.main_menuTitle).toString());
        Thread.sleep(600);
        // Taps the laid-out child at index 4, using 4 as both the position and the id. The
        // assertions below expect the phone-info screen to open.
        list.performItemClick(list.getChildAt(4), 4, 4);
        // Takes the intent of the activity that the tap started, and the check below reads which
        // fragment class it carries.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FragmentContainerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.ralsadex.usercare.ui.fragment.phoneinfo.PhoneInfoSpecFragment", next.getStringExtra("className"));
    }

    @Test
    public void grantingPhoneStateReadsTheImei() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Gives SIM slot 0 an IMEI, which TelephonyManager hands out only once the phone-state
        // flag is set.
        shadowOf(tm).setImei(0, "861234567890123");
        // as on Android, the IMEI is not given out before the grant
        shadowOf(tm).setReadPhoneStatePermission(false);
        // Clears the cached IMEI, so the assertion at the end can pass only if the grant path
        // reads it afresh.
        AppEnvironment.setImei("");
        MainActivity main = start();
        // Shows that start() asked for phone state and nothing else first.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Both the app-level grant and the TelephonyManager flag are set: the first lets a
        // permission check pass, and the second lets getImei return a value instead of throwing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(tm).setReadPhoneStatePermission(true);
        // Reuses the request code of the activity's own request, so onRequestPermissionsResult
        // matches it to that request.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("861234567890123", AppEnvironment.getImei());
    }

    /** The system's middle-man, which hands out the phone's identities to its own apps. */
    public static class MiddleMan extends ContentProvider {
        /**
         * Answers every query through the extras of an empty cursor, not through rows. The
         * selection argument, named method here, picks the value: "getImei" gets one string and
         * anything else gets the other, always with result_code 1.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String method, String[] args, String sortOrder) {
            Bundle answer = new Bundle();
            answer.putInt("result_code", 1);
            answer.putString("result", "getImei".equals(method) ? "861234567890124" : "208011234567890");
            // A zero-column cursor with no rows, so a reader finds the answer only in getExtras().
            MatrixCursor cursor = new MatrixCursor(new String[0]);
            cursor.setExtras(answer);
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void withoutPhoneStateTheMiddleManGivesTheImei() {
        // Registers MiddleMan under this authority, so queries the app sends there reach the query
        // method above.
        Robolectric.setupContentProvider(MiddleMan.class, "com.tct.gapp.middleman");
        AppEnvironment.setImei("");
        MainActivity main = start();
        // The IMEI is the provider's getImei answer, and no permission prompt was shown, so the
        // provider path replaced the permission request.
        assertEquals("861234567890124", AppEnvironment.getImei());
        assertNull(shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void denyingPhoneStateShowsTheSnackbarAndIsRemembered() {
        MainActivity main = start();
        // Answers the activity's own request with a denial.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_DENIED});
        // Runs the UI work posted by the denial, such as the snackbar, before the checks.
        ShadowLooper.idleMainLooper();
        // The default is true, so reading false shows that the denial was stored under the
        // permission's name.
        assertFalse(PreferenceUtils.getBooleanWithDefault(main, Manifest.permission.READ_PHONE_STATE, true));
        assertTrue(containsText(main.getWindow().getDecorView(), main.getString(R.string.permission_prompt)));
    }

    /**
     * Depth-first search of the view tree. contentEquals compares characters, so styled or spanned
     * text matches too.
     */
    private static boolean containsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void logOutClearsTheLogin() {
        LoginPrefs.setUserName("owner");
        LoginPrefs.setSsoToken("token");
        LoginPrefs.setLoggedIn(true);
        MainActivity main = start();
        // RoboMenuItem carries only the id, and the activity's handler picks its action from that
        // id.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.log_out));
        assertFalse(LoginPrefs.isLoggedIn());
        assertEquals(null, LoginPrefs.getUserName());
        assertEquals(null, LoginPrefs.getSsoToken());
    }

    @Test
    public void theSideMenuShowsPhoneInfoAndSettings() {
        MainActivity main = start();
        ListView menu = (ListView) main.findViewById(R.id.menu_drawer).findViewById(R.id.listView);
        List<String> rows = titles(menu, R.id.txtTitle);
        // Only the first and last rows are fixed, so rows in between can change without breaking
        // this test.
        assertEquals("Model", rows.get(0));
        assertEquals("Settings", rows.get(rows.size() - 1));
    }

    @Test
    public void theBannerOpensTheBrandPage() {
        MainActivity main = start();
        main.findViewById(R.id.default_logo_iv).performClick();
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
        // Builds AdActivity from the captured intent, so it gets the extras that the banner tap
        // put in it.
        AdActivity page = Robolectric.buildActivity(AdActivity.class, ad).setup().get();
        WebView web = (WebView) page.findViewById(R.id.faq_web);
        // The WebView shadow records the last URL given to loadUrl, and the test expects the
        // support page URL.
        assertEquals("https://www.brand-site.example/support/", shadowOf(web).getLastLoadedUrl());
    }
}
