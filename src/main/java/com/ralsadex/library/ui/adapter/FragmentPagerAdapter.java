/*
 * Backs a ViewPager with framework fragments, keeping each page's fragment in the fragment manager
 * under a tag built from its position. instantiateItem and destroyItem queue attach, add and
 * detach steps on one shared transaction, which is opened on first need. finishUpdate commits that
 * transaction and runs it at once. A detached fragment stays in the manager, so when its page
 * comes back it is found by its tag and attached again rather than made anew by getItem.
 */
package com.ralsadex.library.ui.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager adapter of framework fragments: a page's fragment is looked up by
 * {@link #makeFragmentName(int)} or made by {@link #getItem(int)}, attached while its page is
 * shown and detached when it leaves.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {

    protected final FragmentManager mFragmentManager;
    /**
     * The transaction being filled during one pager update; it is null between updates, once
     * finishUpdate has committed it.
     */
    protected FragmentTransaction mCurTransaction;

    public FragmentPagerAdapter(FragmentManager fm) {
        this.mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    /**
     * @return the tag of the page's fragment
     */
    protected String makeFragmentName(int position) {
        return getClass().getName() + ":" + position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // The tag lookup is what reuses a fragment detached earlier; e.g. the default tag for page
        // 2 is the class name followed by ':2'.
        Fragment fragment = mFragmentManager.findFragmentByTag(makeFragmentName(position));
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            if (fragment != null) {
                // Added into the pager's own view by container id, under the same tag, so a later
                // instantiateItem for this position finds it.
                mCurTransaction.add(container.getId(), fragment, makeFragmentName(position));
            }
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        if (object != null) {
            mCurTransaction.detach((Fragment) object);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Allowing state loss keeps a commit made after the host saved its state from
            // throwing; clearing the field lets the next update open a new transaction.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            // Running the transaction now gives the fragments their views before the pager calls
            // isViewFromObject.
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object != null && ((Fragment) object).getView() == view;
    }
}
