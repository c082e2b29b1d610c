/*
 * Hosts a two-tab strip for the problem report screen. Tab type "1" builds an add-report fragment,
 * and type "2" builds a history fragment whose class depends on the login state at the time it is
 * built. newFragment records each fragment it builds in tabFragments under its tab type.
 * onPageSelected looks up the selected tab's fragment there, asks a history fragment to request
 * its data again and hides the soft keyboard.
 */
package com.ralsadex.usercare.ui.fragment.services;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;

import com.ralsadex.library.common.utils.SystemUtility;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.library.ui.fragment.AStripTabsFragment;
import com.ralsadex.library.ui.fragment.AStripTabsFragment.StripTabItem;
import com.ralsadex.library.ui.widget.SlidingTabLayout;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.util.LoginPrefs;

import java.util.ArrayList;
import java.util.HashMap;

public class ProbReportMainFragment extends AStripTabsFragment<StripTabItem> implements
        ViewPager.OnPageChangeListener {

    private Fragment currentFragment;

    /**
     * Keyed by tab type, "1" or "2"; a later newFragment call for the same type replaces the
     * stored entry.
     */
    private final HashMap<String, Fragment> tabFragments = new HashMap<String, Fragment>();

    @Override
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
        super.layoutInit(inflater, savedInstanceSate);

        BaseActivity mBaseActivity = (BaseActivity) getActivity();
        mBaseActivity.getMDActionBar().setDisplayHomeAsUpEnabled(true);
        mBaseActivity.getMDActionBar().setTitle(R.string.main_feedback);
    }

    @Override
    protected ArrayList<StripTabItem> generateTabs() {
        ArrayList<StripTabItem> tabItems = new ArrayList<StripTabItem>();
        // The type strings must parse as integers, because newFragment switches on
        // Integer.parseInt of them; a non-numeric type would throw NumberFormatException.
        tabItems.add(createTabItem("1", SystemUtility.getString(R.string.service_report_add)));
        tabItems.add(createTabItem("2", SystemUtility.getString(R.string.service_report_history)));
        return tabItems;
    }

    @Override
    protected void onSetCustomTabView(SlidingTabLayout slidingTabs) {

    }

    private StripTabItem createTabItem(String type, String title) {
        StripTabItem item = new StripTabItem();
        item.setTitle(title);
        item.setType(type);
        return item;
    }

    @Override
    protected String setFragmentTitle() {
        return "ProbReportMainFragment";
    }

    @Override
    protected Fragment newFragment(StripTabItem bean) {
        // Reset first so that an unknown type yields null, and that null is also what gets stored
        // in tabFragments for that type.
        currentFragment = null;
        switch (Integer.parseInt(bean.getType())) {
            case 1:
                currentFragment = AddReportTabFragment.newInstance();
                break;
            case 2:
                // Chosen once, when the tab's fragment is built: when logged out the tab gets
                // ReportHistoryTabFragment, when logged in ReportHistoryTabFragment_v2, and a
                // later change in login state does not swap it here.
                if (!LoginPrefs.isLoggedIn())
                    currentFragment = ReportHistoryTabFragment.newInstance();
                else {
                    currentFragment = ReportHistoryTabFragment_v2.newInstance();
                }
                break;
            default:
                break;
        }

        tabFragments.put(bean.getType(), currentFragment);
        return currentFragment;
    }


    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);

        // selectedFragment is the fragment newFragment created for the selected tab. If that is a
        // history fragment, its data is reloaded and the soft keyboard is hidden.
        Fragment selectedFragment = tabFragments.get(generateTabs().get(position).getType());
        // generateTabs builds a fresh list on each call in the same order as the strip, so
        // position 1 maps to type "2"; when a type has no built fragment the lookup yields null
        // and neither branch runs.
        if (selectedFragment instanceof ReportHistoryTabFragment_v2) {
            ((ReportHistoryTabFragment_v2) selectedFragment).requestData();
            SystemUtility.hideSoftInput(findViewById(R.id.layoutContent));
        } else if (selectedFragment instanceof ReportHistoryTabFragment) {
            ((ReportHistoryTabFragment) selectedFragment).requestData();
            SystemUtility.hideSoftInput(findViewById(R.id.layoutContent));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

}
