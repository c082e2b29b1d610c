/*
 * Adapts a string list for a selection menu. Unless the footer is enabled, the last entry is
 * hidden, and the footer row can be recoloured when highlighted. It also stores the caller's
 * selection state (whether selection is by country and the selected text), which the rendering
 * here never reads.
 */
package com.ralsadex.usercare.ui.fragment.services.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralsadex.usercare.bb.R;

public class CountrySelectAdapter extends ArrayAdapter<String> {
    private Context context;
    private boolean footerEnabled;
    private boolean selectByCountry;
    private boolean footerHighlighted;
    private String selectedText;
	
	public CountrySelectAdapter(Context context, int resource, int textViewResourceId) {
		super(context, resource, textViewResourceId);
        this.context = context;
	}
	
	public void enableFooter() {
        footerEnabled = true;
	}

	public void setSelectByCountry(boolean isByCountry) {
		selectByCountry = isByCountry;
	}
	
	public boolean isSelectByCountry() {
		return selectByCountry;
	}
	
	public void setSelectedText(String selectStr) {
		selectedText = selectStr;
	}
	
	public String getSelectedText() {
		return selectedText;
	}

    public void highlightFooter() {
        footerHighlighted = true;
    }
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
        int count = getCount();
        // Recolours only the row whose position equals the current count, and only after
        // highlightFooter was called.
        if (position == count && footerHighlighted) {
            TextView textView = (TextView) v.findViewById(R.id.left_item_tv);
            textView.setTextColor(context.getResources().getColor(R.color.text_color_white54));
        }
        return v;
    }

    @Override
    public int getCount() {
        // With five strings, a disabled footer reports 4 rows so the last string is hidden, while
        // an enabled footer reports all 5.
        return footerEnabled ? super.getCount() : super.getCount() - 1;
    }
}
