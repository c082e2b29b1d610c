/*
 * Robolectric tests of account handling on the home screen and its side menu. signedIn writes a
 * login into LoginPrefs with a chosen token age. home() builds MainActivity, and header and name
 * read the side menu header where the user's name appears. The tests cover a sign-in attempt that
 * is refused, the profile refresh and its cache in UserCareDB, log-out through the header popup,
 * and expiry of a session older than thirty days. await and find come from SettingsTest.
 */
package com.ralsadex.usercare.ui.fragment.menu;

import static com.ralsadex.usercare.ui.fragment.settings.SettingsTest.await;
import static com.ralsadex.usercare.ui.fragment.settings.SettingsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsadex.usercare.app.MyApplication;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.cache.UserCareDB;
import com.ralsadex.usercare.business.userinfo.bean.UserInfoBean;
import com.ralsadex.usercare.standin.UserCareServer;
import com.ralsadex.usercare.ui.activity.main.MainActivity;
import com.ralsadex.usercare.util.LoginPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Account jobs from the home screen and its side menu: signing in (the stand-in sign-in
 * SDK always refuses), the profile refresh, logging out and the 30-day session.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * 24 × 3600 × 1000 = 86,400,000 ms. The L suffix keeps 31 * DAY = 2,678,400,000 from
     * overflowing an int.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private Application app;

    @Before
    public void setUp() throws Exception {
        UserCareServer.start();
        app = MyApplication.getInstance();
    }

    /** The account "owner" of the stand-in, signed in this long ago. */
    private static void signedIn(long ago) {
        LoginPrefs.setUserName("owner");
        LoginPrefs.setSsoToken("sso-owner");
        LoginPrefs.setLoggedIn(true);
        // Backdates the saved token time by ago, so signedIn(31 * DAY) stores a token 31 days old.
        LoginPrefs.setTokenSavedTime(System.currentTimeMillis() - ago);
    }

    private static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The side menu's header, with the user's name. */
    private static View header(MainActivity main) {
        // The header is the parent of the name view, so clicks and lookups on the header reach its
        // log-out icon and avatar as well.
        return (View) main.findViewById(R.id.menu_drawer).findViewById(R.id.txtName).getParent();
    }

    private static String name(MainActivity main) {
        return ((TextView) header(main).findViewById(R.id.txtName)).getText().toString();
    }

    @Test
    public void signingInFailsAsTheSdkAnswersAndTheLoginStaysCleared() {
        // A name and token are stored without the logged-in flag, so the header shows no user and
        // the test can see them wiped after the refused sign-in.
        LoginPrefs.setUserName("owner");
        LoginPrefs.setSsoToken("old");
        MainActivity main = home();
        assertEquals("Not signed in", name(main));
        // Clicking the header starts a sign-in. The refusal handled below leaves the logged-in
        // flag off and clears the name and token.
        header(main).performClick();
        assertFalse(LoginPrefs.isLoggedIn());
        assertNull(LoginPrefs.getUserName());
        assertNull(LoginPrefs.getSsoToken());
        assertEquals("Not signed in", name(main));
    }

    @Test
    public void theProfileIsRefreshedByHomeAndSideMenuAndCached() throws Exception {
        signedIn(DAY);
        MainActivity main = home();
        assertEquals("owner", name(main));
        String headpic = "http://api.usercare.example:8000/usercare/files/flag.png";
        // Polls the activity's private headPicUrl field by reflection, for up to five seconds,
        // until the profile answer sets it. await does not fail on timeout, so the next line
        // asserts it.
        await(() -> headpic.equals(ReflectionHelpers.getField(main, "headPicUrl")));
        assertEquals(headpic, ReflectionHelpers.getField(main, "headPicUrl"));
        // The refreshed profile is cached in UserCareDB, and the first cached row is checked.
        List<UserInfoBean> cached = UserCareDB.getDB().selectAll(UserInfoBean.class);
        assertEquals("owner", cached.get(0).username);
        assertEquals(headpic, cached.get(0).headpic);
        ImageView avatar = (ImageView) header(main).findViewById(R.id.imgAvatar);
        // The avatar is filled in after the image arrives, so the test waits for a drawable
        // instead of reading it at once.
        await(() -> avatar.getDrawable() != null);
        assertNotNull(avatar.getDrawable());
    }

    @Test
    public void theSideMenusLogOutClearsTheLogin() {
        signedIn(DAY);
        MainActivity main = home();
        View logout = header(main).findViewById(R.id.img_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        // The log-out icon opens a popup, and its "Log out" entry is found by exact text.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        find(popup.getContentView(), "Log out").performClick();
        assertFalse(LoginPrefs.isLoggedIn());
        assertNull(LoginPrefs.getUserName());
        assertEquals("Not signed in", name(main));
        // INVISIBLE, not GONE, so the icon leaves the header's layout unchanged.
        assertEquals(View.INVISIBLE, logout.getVisibility());
        assertFalse(popup.isShowing());
    }

    @Test
    public void aSessionOlderThan30DaysIsClearedAndSaysSo() {
        // 31 days is one day past the 30-day limit, while the test below uses 29 days, one day
        // inside it.
        signedIn(31 * DAY);
        MainActivity main = home();
        assertFalse(LoginPrefs.isLoggedIn());
        assertEquals("Not signed in", name(main));
        // The latest dialog must be showing and carry the expiry text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(find(dialog.getWindow().getDecorView(), "Your session has expired. Sign in again."));
    }

    @Test
    public void aSessionOf29DaysStays() {
        signedIn(29 * DAY);
        MainActivity main = home();
        assertTrue(LoginPrefs.isLoggedIn());
        assertEquals("owner", name(main));
        // No dialog was shown in this test, so an unexpired session brings no expiry notice.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
