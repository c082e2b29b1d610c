package com.ralsadex.library.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralsadex.library.support.Inject.InjectUtility;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A list adapter whose rows are drawn by {@link AbstractItemView}s: each new row inflates its
 * layout and binds its views once, and every row is then bound to its item.
 */
public abstract class ABaseAdapter<T extends Serializable> extends BaseAdapter {

    /**
     * Draws one row: its layout, its views (bound by {@code @ViewInject}) and its data.
     */
    public static abstract class AbstractItemView<T extends Serializable> {

        public abstract int inflateViewId();

        public abstract void bindingData(View convertView, T data);

        /**
         * Binds the row's {@code @ViewInject} views; called once per row view.
         */
        public void bindingView(View convertView) {
            InjectUtility.initInjectedView(this, convertView);
        }
    }

    private final ArrayList<T> items = new ArrayList<T>();

    protected abstract AbstractItemView<T> newItemView();

    public ArrayList<T> getItems() {
        return items;
    }

    /**
     * Replaces the rows; the adapter's own list (from getItems) may be passed back.
     */
    public void setItems(ArrayList<T> newItems) {
        if (newItems == items) {
            return;
        }
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        AbstractItemView<T> itemView;
        if (convertView == null) {
            itemView = newItemView();
            convertView = View.inflate(parent.getContext(), itemView.inflateViewId(), null);
            itemView.bindingView(convertView);
            convertView.setTag(itemView);
        } else {
            itemView = (AbstractItemView<T>) convertView.getTag();
        }
        itemView.bindingData(convertView, getItem(position));
        return convertView;
    }
}
