/*
 * Drives real app screens under Robolectric to check the fragment framework end to end. Each test
 * goes through launchFrom, which opens the main screen, takes the intent that the launch call
 * produced and builds the container activity from it. That way the fragment and its arguments
 * arrive as they do in the app. The tests then click, press Back or wait for a list, and read the
 * views or the database.
 */
package com.ralsadex.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.library.component.db.property.Extra;
import com.ralsadex.library.component.fragmentcontainer.FragmentContainerActivity;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.cache.UserCareDB;
import com.ralsadex.usercare.business.services.bean.FeedBackBean;
import com.ralsadex.usercare.ui.activity.main.MainActivity;
import com.ralsadex.usercare.ui.fragment.phoneinfo.PhoneInfoSpecFragment;
import com.ralsadex.usercare.ui.fragment.services.AddReportTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The fragment framework as the app's screens use it: the container, view injection with click
 * handlers, list fragments loading their rows, and Back reaching the fragment.
 */
@RunWith(RobolectricTestRunner.class)
public class UiFrameworkTest {

    /** Starts the main screen, lets it launch a screen, and starts that screen. */
    static FragmentContainerActivity launchFrom(java.util.function.Consumer<MainActivity> launcher) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        launcher.accept(main);
        // Robolectric records a started activity without running it, so the intent is read back
        // and built by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FragmentContainerActivity.class.getName(), intent.getComponent().getClassName());
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        // Runs work that the new screen posted to the main looper during setup.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void aLaunchedFragmentBindsItsViewsAndClickHandlers() {
        FragmentContainerActivity activity = launchFrom(main -> AddReportTabFragment.launch(main, 1048578));
        View bugTab = activity.findViewById(R.id.btnBUG);
        // The click only has an effect through the handler bound by view injection: the tab
        // becomes selected, the issue-type row shows and the topic field hides.
        bugTab.performClick();
        assertTrue(bugTab.isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.issue_type_ll).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.topic_et).getVisibility());
    }

    @Test
    public void backReachesTheFragmentThatKeepsADraft() {
        // Emptying the table first ensures that the draft read below is the one saved on Back.
        UserCareDB.getDB().deleteAll(null, FeedBackBean.class);
        FragmentContainerActivity activity = launchFrom(main -> AddReportTabFragment.launch(main, 1048578));
        ((EditText) activity.findViewById(R.id.topic_et)).setText("Unfinished");
        // The key goes to the activity, which must pass it on to the fragment. The fragment saves
        // the topic as a draft, and the activity finishes.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals("Unfinished", UserCareDB.getDB().selectAll(FeedBackBean.class, " com_m_common_key = ? ",
                new String[] {"draft"}).get(0).getmTopic());
    }

    @Test
    public void deviceInfoRowsAreLoadedByTheListTask() throws Exception {
        FragmentContainerActivity activity = launchFrom(PhoneInfoSpecFragment::start);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        long end = System.currentTimeMillis() + 5000;
        // The rows come from a background task, so the test polls for all five while idling the
        // main looper, for up to five seconds.
        while (list.getAdapter().getCount() < 5 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(5, list.getAdapter().getCount());
        // Measuring and laying out the list makes it create its child views; without this,
        // getChildAt would give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View first = list.getChildAt(0);
        assertEquals("Model", ((TextView) first.findViewById(R.id.device_function_name)).getText().toString());
        assertEquals(android.os.Build.MODEL, ((TextView) first.findViewById(R.id.device_function_value)).getText().toString());
        // Row 3 is built straight from the adapter, which does not depend on the layout.
        View resolution = list.getAdapter().getView(3, null, list);
        assertEquals("Resolution", ((TextView) resolution.findViewById(R.id.device_function_name)).getText().toString());
        // The resolution reads as width x height in digits, such as 1080x1920.
        assertTrue(((TextView) resolution.findViewById(R.id.device_function_value)).getText().toString().matches("\\d+x\\d+"));
    }
}
