/*
 * Builds a tabbed screen: layoutInit asks the subclass for the tab list once, gives the ViewPager
 * an adapter whose pages are child fragments made by newFragment for each tab, and then hands the
 * pager to a SlidingTabLayout that draws one tab per page. The one tab list gives the adapter its
 * page count, its titles and the tab for each new page. The tab layout forwards page changes to
 * this fragment's listener methods.
 */
package com.ralsadex.library.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;

import com.ralsadex.library.ui.adapter.FragmentPagerAdapter;
import com.ralsadex.library.ui.widget.SlidingTabLayout;
import com.ralsadex.usercare.bb.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A fragment of tabs over pages: {@link #generateTabs()} gives the tabs, and
 * {@link #newFragment(StripTabItem)} the page of each (layout fragment_strip_tabs, with the tabs
 * slidingTabs over the pager viewPager, in layoutContent).
 */
public abstract class AStripTabsFragment<T extends AStripTabsFragment.StripTabItem> extends ABaseFragment
        implements ViewPager.OnPageChangeListener {

    /**
     * One tab: its type and its title.
     */
    public static class StripTabItem implements Serializable {

        private static final long serialVersionUID = 1L;

        private String type;
        private String title;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Set once in layoutInit; the pager adapter reads it for every page.
     */
    private ArrayList<T> tabs;

    protected abstract ArrayList<T> generateTabs();

    protected abstract Fragment newFragment(T tab);

    /**
     * @return the name that the pages' fragment tags start with
     */
    protected abstract String setFragmentTitle();

    /**
     * A hook to style the tabs before they are laid out.
     */
    protected void onSetCustomTabView(SlidingTabLayout slidingTabs) {
    }

    @Override
    protected int inflateContentView() {
        return R.layout.fragment_strip_tabs;
    }

    @Override
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceState) {
        super.layoutInit(inflater, savedInstanceState);
        tabs = generateTabs();
        ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
        // The child fragment manager keeps the pages' fragments inside this fragment rather than
        // in the activity.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return newFragment(tabs.get(position));
            }

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs.get(position).getTitle();
            }

            @Override
            protected String makeFragmentName(int position) {
                // Tags are the subclass's prefix plus the position; e.g. a prefix 'news' gives
                // 'news0', 'news1' and so on.
                return setFragmentTitle() + position;
            }
        });
        SlidingTabLayout slidingTabs = (SlidingTabLayout) findViewById(R.id.slidingTabs);
        // The hook runs before setViewPager because the tabs are built there, so a custom tab view
        // set afterwards would not apply to them.
        onSetCustomTabView(slidingTabs);
        // The tab layout forwards the pager's page events to this fragment, whose empty handlers
        // subclasses can override.
        slidingTabs.setOnPageChangeListener(this);
        slidingTabs.setViewPager(pager);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
