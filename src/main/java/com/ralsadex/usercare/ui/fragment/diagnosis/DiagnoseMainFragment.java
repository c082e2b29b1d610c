/*
 * Hosts the hardware test screen as a strip of tabs whose pages are built from StripTabItem
 * entries. generateTabs supplies the tab list, and newFragment turns each item's numeric type
 * string into the page fragment. layoutInit sets the action bar title with an up button and the
 * tab strip colours. The options menu adds a phone info entry that opens the phone specification
 * screen.
 */
package com.ralsadex.usercare.ui.fragment.diagnosis;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ralsadex.library.common.context.GlobalContext;
import com.ralsadex.library.common.utils.SystemUtility;
import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.library.ui.fragment.AStripTabsFragment;
import com.ralsadex.library.ui.fragment.AStripTabsFragment.StripTabItem;
import com.ralsadex.library.ui.widget.SlidingTabLayout;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.ui.fragment.phoneinfo.PhoneInfoSpecFragment;

import java.util.ArrayList;

public class DiagnoseMainFragment extends AStripTabsFragment<StripTabItem> implements ViewPager.OnPageChangeListener {

    @ViewInject(id = R.id.slidingTabs)
    SlidingTabLayout slidingTabs;

    private Fragment currentFragment;

    @Override
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
        super.layoutInit(inflater, savedInstanceSate);
        // 标题
        BaseActivity activity = (BaseActivity) getActivity();
        activity.getMDActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getMDActionBar().setTitle(R.string.main_hardtest);
        // 背景颜色
        slidingTabs.setBackgroundColor(GlobalContext.getInstance().getResources().getColor(R.color.blue_toolbar));
        // 颜色
        slidingTabs.setSelectedIndicatorColors(GlobalContext.getInstance().getResources().getColor(R.color.white));
    }

    @Override
    protected void onSetCustomTabView(SlidingTabLayout tabs) {
        if(tabs != null){
            // Each tab uses the custom layout, with android.R.id.text1 as its title view; a null
            // strip is ignored.
            tabs.setCustomTabView(R.layout.diagnose_tab_indicator, android.R.id.text1);
        }
    }

    @Override
    protected ArrayList<StripTabItem> generateTabs() {
        // Only one tab is listed, of type "1", so only the automatic page is created.
        ArrayList<StripTabItem> strings = new ArrayList<StripTabItem>();
        strings.add(createTabItem("1", SystemUtility.getString(R.string.diagnose_auto)));
        return strings;
    }

    private StripTabItem createTabItem(String type, String title) {
        StripTabItem item = new StripTabItem();
        item.setTitle(title);
        item.setType(type);
        return item;
    }

    @Override
    protected String setFragmentTitle() {
        // The simple class name serves as the fragment title.
        return DiagnoseMainFragment.class.getSimpleName();
    }

    @Override
    protected Fragment newFragment(StripTabItem bean) {
        // The type string is parsed as an int: 1 gives the automatic fragment, 2 the manual one,
        // and any other number returns null; a non-numeric type makes parseInt throw
        // NumberFormatException.
        currentFragment = null;
        switch (Integer.parseInt(bean.getType())) {
            case 1:
                currentFragment = DiagnoseAutoFragment.newInstance();
                break;
            case 2:
                currentFragment = DiagnoseManualFragment.newInstance();
                break;
        }
        return currentFragment;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated through the activity's inflater before the superclass is called.
        getActivity().getMenuInflater().inflate(R.menu.phone_info, menu);
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.phone_info){
            openPhoneInfo();
        }
        return super.onOptionsItemSelected(item);
    }

    private void openPhoneInfo() {
        // Skips the launch when the fragment is not attached to an activity.
        if(getActivity() != null){
            PhoneInfoSpecFragment.start(getActivity());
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
