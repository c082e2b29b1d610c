/*
 * Contract for BaseListAdapter rows: supply a layout, look up its views once, then fill them for
 * each position.
 */
package com.ralsadex.usercare.ui.adapter;

import android.view.View;

public abstract class AdapterViewHolder<T> {
    public abstract int getLayoutId();

    public abstract void initViews(View rootView);

    public abstract void bindData(int position, View rootView, T itemInfo);
}
