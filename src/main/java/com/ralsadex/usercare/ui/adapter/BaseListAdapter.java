/*
 * Generic ListView adapter that recycles rows through AdapterViewHolder. A new row inflates the
 * holder's layout, caches its views and stores the holder as the view tag; a reused row takes the
 * holder back from that tag, and both paths then bind the item at that position.
 */
package com.ralsadex.usercare.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    private List<T> items;
    private LayoutInflater inflater;

    public BaseListAdapter(List<T> items, Context context) {
        // A null list becomes an empty one, so getCount starts at 0.
        this.items = items == null ? new ArrayList<T>() : items;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    /**
     * Replaces the list and asks the list view to redraw.
     */
    public void updateItems(List<T> items){
        setItems(items);
        notifyDataSetChanged();
    }

    protected abstract AdapterViewHolder<T> createViewHolder();

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterViewHolder<T> viewHolder;
        if (convertView == null) {
            viewHolder = createViewHolder();
            // Inflated without a parent, so the row root's layout params are not applied.
            convertView = inflater.inflate(viewHolder.getLayoutId(), null);
            viewHolder.initViews(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AdapterViewHolder<T>) convertView.getTag();
        }
        viewHolder.bindData(position, convertView, items.get(position));
        return convertView;
    }
}
