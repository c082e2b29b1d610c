/*
 * Binds manual entries into list rows through BaseListAdapter, and ManualsItemHolder is the only
 * holder type it creates. Each row shows a coloured circle with the first character of the entry's
 * content, the title, and a read count of the form read/total followed by a label. Below them it
 * rebuilds one TextView per child title, each marked with a drawable from gouDrawables chosen by
 * colorIndex when its record flag is set, and ic_huise_point otherwise. The last row, when its
 * content equals the user_manual string, instead shows a download prompt and hides the child list.
 */
package com.ralsadex.usercare.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ralsadex.library.common.utils.SystemUtility;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.bean.ManualsItemInfo;
import com.ralsadex.usercare.ui.widget.ColorCycleView;
import com.ralsadex.usercare.util.CycleColorPicker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManualsAdapter<T> extends BaseListAdapter<T> {

	public class ManualsItemHolder extends AdapterViewHolder<ManualsItemInfo> {

		public final class ItemViews {
			
			private ColorCycleView colorCycle ;
			private TextView titleText;
			private TextView recordText;
			private LinearLayout childContainer;
			
		};  
		
		private ItemViews views = new ItemViews();
		
		@Override
		public int getLayoutId() {
			return R.layout.item_general_skills_list;
		}

		@Override
		public void initViews(View convertView) {
			views.colorCycle = (ColorCycleView) convertView.findViewById(R.id.color_cycle);
			views.titleText = (TextView) convertView.findViewById(R.id.text_title);
			views.recordText = (TextView) convertView.findViewById(R.id.text_record);
			views.childContainer = (LinearLayout) convertView.findViewById(R.id.child_container);
		}

		@Override
		public void bindData(int position, View convertView, ManualsItemInfo data) {
			// colorIndex indexes CycleColorPicker.cycleColors here and gouDrawables below, so it
			// must be valid for both.
			views.colorCycle.setColor(context.getResources().getColor(CycleColorPicker.cycleColors[data.colorIndex]));
			// substring(0, 1) requires content to be non-empty.
			views.colorCycle.setText(data.content.substring(0, 1));
			views.titleText.setText(data.content);
			
			String recordString ;
			// The prompt needs both conditions, so a user_manual entry at any other position gets
			// the normal read count and child list.
			if(position == getCount()-1 && 
					data.content.equals(context.getResources().getString(R.string.user_manual))) {
				recordString = context.getString(R.string.user_manual_download_prompt);
				views.recordText.setText(recordString);
				views.childContainer.setVisibility(View.GONE);
			} else {
				// A record of {true, false, true} with three child titles gives "2/3 " followed by
				// the label. countRecorded accepts a null record, but the loop below reads
				// record[i] for every child title, so record must be at least as long as
				// child_title_arg.
				recordString = countRecorded(data.record) + "/" + data.child_title_arg.length +" "+SystemUtility.getString(R.string.text_read_record);
				views.recordText.setText(recordString);
				views.childContainer.setVisibility(View.VISIBLE);
				// Clearing first keeps a rebind of the same views from appending a second set of
				// child rows.
				views.childContainer.removeAllViews();
				// One LayoutParams instance is shared by every child TextView; only its height is
				// taken from the dimension resource.
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lp.height = context.getResources().getDimensionPixelSize(R.dimen.item_child_title_height);
				for(int i=0;i<data.child_title_arg.length;i++) {
					TextView tv = new TextView(context);
					tv.setLayoutParams(lp);
					tv.setGravity(Gravity.CENTER_VERTICAL);
					tv.setTextSize(14);
					tv.setTextColor(context.getResources().getColor(R.color.text_color_back54));
					Drawable image;
					if(data.record[i]) {
						// A colorIndex outside the map's keys makes get return null, and unboxing
						// it throws NullPointerException.
						image = context.getResources().getDrawable(gouDrawables.get(data.colorIndex));
					} else {
						image = context.getResources().getDrawable(R.drawable.ic_huise_point);
					}
					
					int tickSize = context.getResources().getDimensionPixelSize(R.dimen.tick_size);
					int tickPadding = context.getResources().getDimensionPixelSize(R.dimen.tick_padding);
					image.setBounds(0, 0, tickSize, tickSize);//必须设置图片大小，否则不显示
					tv.setCompoundDrawables(image, null, null, null);
					tv.setCompoundDrawablePadding(tickPadding);
					tv.setText(SystemUtility.getString(data.child_title_arg[i]));
					tv.setSingleLine(true);
					tv.setEllipsize(TruncateAt.END);
					views.childContainer.addView(tv);
				}
			}
		}
		
		/**
		 * A null record counts as zero.
		 */
		private int countRecorded(boolean[] record) {
			int count = 0;
			if(record != null) {
				for(boolean r : record) {
					if(r)
						count++;		
				}
			}
			return count;
		} 
	}

	/**
	 * Maps colorIndex to a drawable resource id and is filled once in the constructor.
	 */
	private Map<Integer,Integer> gouDrawables;
	
	private Context context;
	
	public ManualsAdapter(List<T> itemInfos, Context context) {
		super(itemInfos, context);
		this.context = context;
		initDrawables();
	}

	/**
	 * Keys 0 to 5 correspond to the colorIndex values used in bindData.
	 */
	private void initDrawables() {
		gouDrawables = new HashMap<Integer,Integer>();
		gouDrawables.put(0, R.drawable.ic_gou0);
		gouDrawables.put(1, R.drawable.ic_gou1);
		gouDrawables.put(2, R.drawable.ic_gou2);
		gouDrawables.put(3, R.drawable.ic_gou3);
		gouDrawables.put(4, R.drawable.ic_gou4);
		gouDrawables.put(5, R.drawable.ic_gou5);
	}
	
	@Override
	protected AdapterViewHolder<T> createViewHolder() {
		// The cast to AdapterViewHolder<T> is unchecked, and bindData receives the data as
		// ManualsItemInfo.
		return (AdapterViewHolder<T>) new ManualsItemHolder();
	}

}
