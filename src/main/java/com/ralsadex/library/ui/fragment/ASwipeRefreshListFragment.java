/*
 * Adds pull-to-refresh to the list fragment: a pull starts a refresh-mode load, which puts the new
 * rows before the current ones, and the spinner stops when a task reports finished. layoutInit
 * runs the list setup first, then wires the swipe layout, then lets the subclass finish its setup
 * through initRefreshList.
 */
package com.ralsadex.library.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;

import com.ralsadex.usercare.bb.R;

import java.io.Serializable;

/**
 * A list fragment whose list is pulled down to load the newest rows (layout fragment_swipe_list,
 * with the SwipeRefreshLayout swipeRefresh around the list).
 */
public abstract class ASwipeRefreshListFragment<T extends Serializable, Ts extends Serializable>
        extends AListFragment<T, Ts> {

    private SwipeRefreshLayout swipeRefresh;

    protected abstract void initRefreshList(Bundle savedInstanceState);

    @Override
    protected int inflateContentView() {
        return R.layout.fragment_swipe_list;
    }

    @Override
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceState) {
        super.layoutInit(inflater, savedInstanceState);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(RefreshMode.refresh);
            }
        });
        initRefreshList(savedInstanceState);
    }

    @Override
    protected void taskStateChanged(ABaseTaskState state, Serializable tag) {
        super.taskStateChanged(state, tag);
        // Only finished stops the spinner, so it keeps turning through success or failure until
        // the task ends; the null check covers states reported before layoutInit.
        if (swipeRefresh != null && state == ABaseTaskState.finished) {
            swipeRefresh.setRefreshing(false);
        }
    }
}
