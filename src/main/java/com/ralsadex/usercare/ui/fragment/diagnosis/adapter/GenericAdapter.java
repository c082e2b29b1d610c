/*
 * Adapter for the manual diagnosis list. BaseListAdapter obtains a ManualViewHolder from
 * createViewHolder, which inflates item_diagnose_manual_list and caches three TextViews in
 * initViews. bindData fills them from an ItemInfo: the item's image resource becomes the icon
 * TextView's background, and content and desc become the title and description text.
 */
package com.ralsadex.usercare.ui.fragment.diagnosis.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.bean.ItemInfo;
import com.ralsadex.usercare.ui.adapter.AdapterViewHolder;
import com.ralsadex.usercare.ui.adapter.BaseListAdapter;

import java.util.List;

/**
 * 手动诊断列表的Adapter
 */
public class GenericAdapter<T> extends BaseListAdapter<T> {

	/**
	 * 创建手动诊断列表的adapter
	 * @param itemInfos      诊断列表的数据
	 * @param context        操作的上下文对象
	 */
	public GenericAdapter(List<T> itemInfos, Context context) {
		super(itemInfos, context);
	}
	
	/**
	 * 创建手动诊断项的ViewHolder
	 */
	@Override
	protected AdapterViewHolder<T> createViewHolder() {
		// The cast is unchecked, so the adapter's list must hold ItemInfo items for bindData to
		// receive them.
		return (AdapterViewHolder<T>)new ManualViewHolder();
	}

	/**
	 * 手动诊断项的ViewHolder
	 */
	public class ManualViewHolder extends AdapterViewHolder<ItemInfo>{
		
		/**
		 * Holds the views found in initViews; bindData relies on initViews having run first.
		 */
		private Holder holder = new Holder();

		@Override
		public int getLayoutId() {
			return R.layout.item_diagnose_manual_list;
		}

		@Override
		public void initViews(View convertView) {
			holder.icon = (TextView) convertView.findViewById(R.id.text_icon);
			holder.title = (TextView) convertView.findViewById(R.id.text_title);
			holder.description = (TextView) convertView.findViewById(R.id.text_description);
		}

		@Override
		public void bindData(int position, View convertView,
				ItemInfo data) {
			    holder.icon.setBackgroundResource(data.imgid); //获取对应的图片
			    holder.title.setText(data.content);
			    holder.description.setText(data.desc);
		}
		
		public final class Holder{
			private TextView icon;
			private TextView title;
			private TextView description;
		}
		
	}

}
