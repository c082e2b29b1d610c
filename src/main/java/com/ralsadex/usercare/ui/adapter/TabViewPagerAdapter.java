/*
 * Pager over a list of prebuilt page views. instantiateItem adds the view at a position to the
 * container and returns it as the page key, destroyItem removes it, and isViewFromObject matches
 * key and view by identity. getCount and getPageView treat a missing list as empty.
 */
package com.ralsadex.usercare.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class TabViewPagerAdapter extends PagerAdapter {
    private List<View> pageViews;
    private Context context;
    private String[] titles;


    public TabViewPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return pageViews == null ? 0 : pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pageViews.get(position));

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    public View getPageView(int position) {
        // Returns null past the end: with 3 views, positions 0 to 2 return a view and 3 returns
        // null.
        return (pageViews != null && (pageViews.size() >= position + 1)) ? pageViews.get(position) : null;
    }
}
