package com.ralsadex.library.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.ralsadex.usercare.bb.R;

import java.io.Serializable;

/**
 * A refresh fragment whose rows are shown in a ListView (id listView). Its header and footer
 * views are added before the adapter is set.
 */
public abstract class AListFragment<T extends Serializable, Ts extends Serializable>
        extends ARefreshFragment<T, Ts, ListView> {

    @Override
    protected int inflateContentView() {
        return R.layout.fragment_list;
    }

    @Override
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceState) {
        super.layoutInit(inflater, savedInstanceState);
        ListView listView = getListView();
        addHeadView(listView);
        addFooterView(listView);
        listView.setAdapter(getAdapter());
    }

    public ListView getListView() {
        return (ListView) findViewById(R.id.listView);
    }

    @Override
    public ListView getRefreshView() {
        return getListView();
    }

    public void addHeadView(ListView listView) {
    }

    public void addFooterView(ListView listView) {
    }
}
