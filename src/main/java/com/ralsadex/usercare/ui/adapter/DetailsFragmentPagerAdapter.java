/*
 * Pager of DetailsFragment pages, one per entry of SkillResources.generalSkillIds after the first.
 * Each page gets its item id, an expand-child position and a colour index in its arguments. The
 * constructor's position and index go only to the first fragment created and are reset to -1 after
 * that. A listener passed to setCallback reaches only fragments created after it is set.
 */
package com.ralsadex.usercare.ui.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.ralsadex.library.ui.adapter.FragmentPagerAdapter;
import com.ralsadex.usercare.config.SkillResources;
import com.ralsadex.usercare.ui.activity.manuals.DetailsFragment;

public class DetailsFragmentPagerAdapter extends FragmentPagerAdapter {
    private int[] itemIds;
    private int expandChildPosition;
    private int intentColorIndex;
    private DetailsFragment.OnChildSelectListener callback;
    private Fragment currentFragment;

    public DetailsFragmentPagerAdapter(FragmentManager fm, int expandChildPosition, int intentColorIndex) {
        super(fm);
        loadItemIds();
        this.expandChildPosition = expandChildPosition;
        this.intentColorIndex = intentColorIndex;


    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new DetailsFragment();
        if (callback != null) {
            ((DetailsFragment) fragment).setCallback(callback);
        }

        Bundle args = new Bundle();
        // One-shot value: constructing with 3 gives the first fragment built 3, and every later
        // fragment gets -1.
        if (expandChildPosition == -1) {
            args.putInt("expand_child_position", -1);
        } else {
            args.putInt("expand_child_position", expandChildPosition);
            expandChildPosition = -1;
        }

        if (intentColorIndex == -1) {
            args.putInt("intent_color_index", -1);
        } else {
            args.putInt("intent_color_index", intentColorIndex);
            // Same one-shot rule as the expand position: only the first fragment sees the colour
            // index.
            intentColorIndex = -1;
        }

        // With no ids loaded getCount is 0, so the pager does not ask for pages.
        if (itemIds != null) {
            args.putInt("item_str_id", itemIds[position]);
        }

        fragment.setArguments(args);
        // Holds the fragment created most recently.
        currentFragment = fragment;
        return fragment;
    }

    @Override
    protected String makeFragmentName(int position) {
        // Tag is keyed by position, so a fragment is found again by its index.
        return "DetailFragment:::" + position;
    }

    @Override
    public int getCount() {
        // Count equals itemIds.length. For example, 5 generalSkillIds give 4 itemIds and
        // 4 pages.
        return itemIds != null ? itemIds.length : 0;
    }

    /**
     * 加载page的所有数据，去除掉header部分
     */
    private void loadItemIds() {
        if (SkillResources.generalSkillIds != null) {
            int itemNum = SkillResources.generalSkillIds.length;
            // Index 0 is the header and is skipped; e.g. ids {a, b, c} give itemIds {b, c}, and a
            // one-element array gives an empty itemIds.
            if (itemNum >= 1) {
                itemIds = new int[itemNum - 1];
                for (int i = 0; i < itemNum - 1; i++) {
                    itemIds[i] = SkillResources.generalSkillIds[i + 1];
                }
            }
        }
    }

    public void setCallback(DetailsFragment.OnChildSelectListener callback) {
        this.callback = callback;
    }

}
