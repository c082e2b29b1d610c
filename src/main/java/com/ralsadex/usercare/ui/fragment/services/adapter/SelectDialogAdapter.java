/*
 * Supplies string rows for a selection dialog and counts a null list as empty. On screens narrower
 * than 480 it switches to a compact mode that removes each label's minimum height.
 */
package com.ralsadex.usercare.ui.fragment.services.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.util.DeviceUtils;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class SelectDialogAdapter extends BaseAdapter {
    private ArrayList<String> items;
    private Context context;
	private boolean compactMode;
	
	public SelectDialogAdapter(Context context ,ArrayList<String> items) {
		this.context = context;
		this.items = items;
		// Screen width is read once, so compact mode does not change after construction.
		compactMode = DeviceUtils.getScreenWidth(context)<480;
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		if (convertView == null) {
			// Inflated without a parent, then cached with its holder in the tag for reuse.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_select_dialog, null);
			holder = new ItemHolder();
			holder.label = (TextView) convertView.findViewById(R.id.left_item_tv);
			if (compactMode) {
				holder.label.setMinHeight(0);
			}
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		
		holder.label.setText(items.get(position));
		// The text colour is set on every bind, so recycled rows always show the same colour.
		holder.label.setTextColor(context.getResources().getColor(R.color.text_color_back87));

		return convertView;
	}
	
	static final class ItemHolder {
		TextView label;
	}
}
