/*
 * Robolectric tests of the settings, language, about and terms screens, reached by taps through
 * the home screen's menus. Shared helpers serve these tests and AccountTest and IndiaBuildTest:
 * await idles until a condition holds, touch sends a real down-and-up touch, find searches for
 * text, and follow starts the last launched activity. takeActivityReceivers and deliver must be
 * used as a pair around the action that broadcasts: the first takes activity-owned receivers off
 * before the action, and the second replays the broadcasts afterwards with the right context.
 * Language choices are checked through LanguageManager, the app's locale and PreferenceUtils.
 */
package com.ralsadex.usercare.ui.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralsadex.base.utils.PreferenceUtils;
import com.ralsadex.library.component.fragmentcontainer.FragmentContainerActivity;
import com.ralsadex.usercare.app.MyApplication;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.language.LanguageManager;
import com.ralsadex.usercare.standin.UserCareServer;
import com.ralsadex.usercare.ui.activity.Regulatory.TermsAndConditionActivity;
import com.ralsadex.usercare.ui.activity.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Settings, language, about, terms and privacy, reached as a user reaches them:
 * the home screen's options menu and side menu, then touches on the screens' rows.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        UserCareServer.start();
        app = MyApplication.getInstance();
    }

    /** Idles the main thread until the condition holds, for at most five seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of 20 ms give at most 5000 ms, and the loop stops as soon as the condition
        // holds. The final idle runs tasks posted during the last sleep. A timeout is silent, so
        // callers assert the condition themselves.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** A finger's tap at the middle of the view, through its window's touch dispatch. */
    public static void touch(View view) {
        // The view must be shown and laid out, because a zero-size or hidden view gives no point
        // for the touch to land on.
        assertTrue("not shown: " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        // Uses window coordinates, because the events are sent to the root view and routed down
        // from there.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, make a tap rather than a drag.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A View performs its click from a task it posts on the up event, so the click runs only
        // when the looper is idled here.
        ShadowLooper.idleMainLooper();
    }

    /** The text view showing exactly this text, or null. */
    public static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // The loop condition also checks for a ViewGroup, so leaf views end the search at once. It
        // returns the first match in depth-first order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Robolectric hands every receiver the sender's ContextImpl, where a device hands a receiver
     * that an activity registered its activity. So the activities' receivers are taken off here,
     * and {@link #deliver} gives them what the app broadcast, each with its activity.
     */
    static List<ShadowApplication.Wrapper> takeActivityReceivers(Application app) {
        List<ShadowApplication.Wrapper> taken = new ArrayList<ShadowApplication.Wrapper>();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // The enclosing class is set only for nested and inner classes, so a receiver counts
            // as an activity's own receiver only when it is declared inside an Activity subclass.
            Class<?> owner = w.broadcastReceiver.getClass().getEnclosingClass();
            if (owner != null && Activity.class.isAssignableFrom(owner)) {
                // Unregistered so that the normal delivery cannot reach it with the wrong context.
                // deliver calls it instead.
                app.unregisterReceiver(w.broadcastReceiver);
                taken.add(w);
            }
        }
        return taken;
    }

    static void deliver(List<ShadowApplication.Wrapper> receivers, Application app) {
        // Replays every broadcast the application has sent so far, not only the latest. Each taken
        // receiver whose filter has the intent's action gets it, so one intent can reach several
        // receivers.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            for (ShadowApplication.Wrapper w : receivers) {
                if (w.intentFilter.hasAction(sent.getAction())) {
                    // this$0 is the compiler's reference from an inner class to its outer
                    // instance, here the owning activity, which is passed as the Context. A
                    // receiver without that field cannot be delivered to this way.
                    w.broadcastReceiver.onReceive(ReflectionHelpers.getField(w.broadcastReceiver, "this$0"), sent);
                }
            }
        }
    }

    /** Starts the activity of the intent that the app started last (Robolectric gives the last first). */
    static Activity follow(Application app) {
        // Taking the intent removes it, so another call sees the intent started before this one.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", next);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // Built from the same intent, so extras such as className reach the new activity.
            Activity activity = Robolectric.buildActivity(cls, next).setup().get();
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Home screen, side menu, Settings row: the settings screen. */
    public static Activity openSettings(Application app) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = (ListView) main.findViewById(R.id.menu_drawer).findViewById(R.id.listView);
        // Every row titled "Settings" is clicked, passing a null view. If several rows match,
        // follow opens the activity of the last one started.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            TextView title = (TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.txtTitle);
            if (title != null && "Settings".contentEquals(title.getText())) {
                menu.performItemClick(null, i, i);
            }
        }
        return follow(app);
    }

    @Test
    public void optionsMenuSendsPrivacyAndOpensTerms() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_privacy_policy);
        // The privacy entry starts an activity by action alone, with no component, so only the
        // action is compared.
        assertEquals("com.blackberry.settings.TCT_PRIVACY_POLICY", shadowOf(app).getNextStartedActivity().getAction());
        // Thread.sleep lets real wall-clock time pass, which idling the looper does not, before
        // the second menu click.
        Thread.sleep(510);
        shadowOf(main).clickMenuItem(R.id.menu_terms_of_service);
        assertEquals(TermsAndConditionActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachSettingsRowOpensItsScreenByTouch() throws Exception {
        Activity settings = openSettings(app);
        // With no language saved, the row shows "Follow system".
        assertEquals("Follow system", ((TextView) settings.findViewById(R.id.select_language_tv)).getText().toString());

        touch(settings.findViewById(R.id.select_language_rl));
        PopupWindow languages = shadowOf(app).getLatestPopupWindow();
        assertTrue(languages.isShowing());

        languages.dismiss();
        // The fragment's lastClickTime is reset to 0 before each later touch, so that touch is
        // measured against time zero rather than against the touch just made.
        SettingMainFragment fragment = (SettingMainFragment) settings.getFragmentManager().findFragmentById(R.id.fragmentContainer);
        fragment.lastClickTime = 0;
        touch(settings.findViewById(R.id.setting_about_ll));
        Activity about = follow(app);
        assertEquals("App version", ((TextView) about.findViewById(R.id.tv_app_version_title)).getText().toString());

        fragment.lastClickTime = 0;
        touch(settings.findViewById(R.id.setting_update_ll));
        // The update check answers later, so the test waits until the dialog showing that text
        // appears.
        await(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "A new version is available") != null);
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Latest version: 1.1"));
    }

    @Test
    public void choosingALanguageSavesAppliesItAndRestartsHome() {
        Activity settings = openSettings(app);
        touch(settings.findViewById(R.id.select_language_rl));
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.select_popwindow_lv);
        int french = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are the language labels themselves. If "Français" were missing, french would
            // stay -1.
            if ("Français".equals(list.getAdapter().getItem(i))) {
                french = i;
            }
        }
        // Taken before the click, so the broadcast sent on selection reaches the activity
        // receivers only through deliver, with their activities as context.
        List<ShadowApplication.Wrapper> receivers = takeActivityReceivers(app);
        list.performItemClick(null, french, french);
        deliver(receivers, app);

        assertEquals("fr", LanguageManager.getInstance().getSavedLanguage(app));
        // The choice is saved, applied to the application's resource configuration and remembered
        // under language_mark_key as its label.
        assertEquals("fr", app.getResources().getConfiguration().locale.getLanguage());
        assertEquals("Français", PreferenceUtils.getStringWithDefault(app, "language_mark_key", null));
        assertTrue(settings.isFinishing());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Masking with both flags makes other flags on the intent irrelevant, while both of these
        // must be present.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK,
                home.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Test
    public void aboutRowsOpenVersionPrivacyAndTermsByTouch() throws Exception {
        // FragmentContainerActivity shows the fragment whose class is named in the className
        // extra.
        Activity about = Robolectric.buildActivity(FragmentContainerActivity.class,
                new Intent(app, FragmentContainerActivity.class).putExtra("className", AboutFragment.class.getName()))
                .setup().get();
        touch(about.findViewById(R.id.rl_app_version));
        Activity version = follow(app);
        assertEquals("App version: 1.0", ((TextView) version.findViewById(R.id.app_version_tv)).getText().toString());
        touch(about.findViewById(R.id.rl_privacy_policy));
        assertEquals("com.blackberry.settings.TCT_PRIVACY_POLICY", shadowOf(app).getNextStartedActivity().getAction());
        touch(about.findViewById(R.id.rl_terms_of_service));
        assertEquals(TermsAndConditionActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void termsShowTheStandInsTermsOrSayThereIsNoNetwork() throws Exception {
        TermsAndConditionActivity terms = Robolectric.buildActivity(TermsAndConditionActivity.class).setup().get();
        TextView content = (TextView) terms.findViewById(R.id.tv_content);
        // The terms arrive from the server, so the test waits until the view has any text.
        await(() -> content.length() > 0);
        assertEquals("Terms and conditions of use\n\n"
                + "By using the support app you accept these terms.\n\n"
                + "The app helps you with your phone and is offered as it is.\n\n"
                + "We may change these terms and will tell you when we do.\n\n"
                + "More information is on our support site. Read how we handle your data in the privacy policy.\n\n",
                content.getText().toString());
        assertEquals(View.GONE, terms.findViewById(R.id.ll_terms_no_network).getVisibility());

        // With no active network, the second terms screen must take its offline path.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        TermsAndConditionActivity offline = Robolectric.buildActivity(TermsAndConditionActivity.class).setup().get();
        View noNetwork = offline.findViewById(R.id.ll_terms_no_network);
        // The no-network panel may become visible after start-up, so the test waits for it instead
        // of checking at once.
        await(() -> noNetwork.getVisibility() == View.VISIBLE);
        assertTrue(noNetwork.isShown());
        assertNotNull(find(noNetwork, app.getString(R.string.nonenetwork)));
    }

    @Test
    public void languageListChecksTheSavedLanguageAndSwitchesOnATap() throws Exception {
        Activity languages = Robolectric.buildActivity(FragmentContainerActivity.class,
                new Intent(app, FragmentContainerActivity.class).putExtra("className", LanguageSettingFragment.class.getName()))
                .setup().get();
        ListView list = (ListView) languages.findViewById(R.id.listView);
        // The adapter is filled after start-up, so the test waits for more than the first row.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Follow system", ((TextView) first.findViewById(R.id.language_str)).getText().toString());
        // The first row is checked when no language is saved.
        assertTrue(((RadioButton) first.findViewById(R.id.language_check)).isChecked());

        View uk = null;
        // Stops at the first matching row. If none matches, uk stays null and the click below
        // throws.
        for (int i = 0; uk == null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("English (UK)".contentEquals(((TextView) row.findViewById(R.id.language_str)).getText())) {
                uk = row;
            }
        }
        List<ShadowApplication.Wrapper> receivers = takeActivityReceivers(app);
        // The click goes to the radio button of a row built by getView. That row is not attached
        // to the list, so only the button's own handler runs.
        uk.findViewById(R.id.language_check).performClick();
        deliver(receivers, app);
        assertTrue(languages.isFinishing());
        // The saved value is the code en_GB, while language_mark_key keeps the label.
        assertEquals("en_GB", LanguageManager.getInstance().getSavedLanguage(app));
        assertEquals("English (UK)", PreferenceUtils.getStringWithDefault(app, "language_mark_key", null));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
