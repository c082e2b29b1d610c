/*
 * Adapter for the automatic diagnosis list. BaseListAdapter gets its row holder from
 * createViewHolder, which returns a DiagnoseAutoViewHolder. That holder supplies the row layout
 * and caches the row's views in initViews. bindData then fills the icon, title, description,
 * status image and dividers from a DiagnoseAutoItemInfo. The status image depends on check_state,
 * on the item id and, for id "9", on whether an external SD card is mounted.
 */
package com.ralsadex.usercare.ui.fragment.diagnosis.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.common.utils.SDCardUtils;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.bean.DiagnoseAutoItemInfo;
import com.ralsadex.usercare.ui.adapter.AdapterViewHolder;
import com.ralsadex.usercare.ui.adapter.BaseListAdapter;

import java.util.List;

/**
 * 自动诊断列表的adapter
 */
public class DiagnoseItemAdapter<T> extends BaseListAdapter<T> {
	/**
	 * 操作的上下文
	 */
	private Context context;

	/**
	 * 为自动诊断项ListView，设置Adapter
	 * 
	 * @param itemInfos
	 *            诊断列表项的数据
	 * @param cxt
	 *            操作的上下文
	 */
	public DiagnoseItemAdapter(List<T> itemInfos, Context cxt) {
		super(itemInfos, cxt);
		this.context = cxt;
	}

	/**
	 * 创建自动诊断项的ViewHolder
	 */
	@Override
	protected AdapterViewHolder<T> createViewHolder() {
		// The cast is unchecked, while bindData takes DiagnoseAutoItemInfo, so the list given to
		// the constructor must hold DiagnoseAutoItemInfo items for binding to work.
		return (AdapterViewHolder<T>) new DiagnoseAutoViewHolder();
	}

	public class DiagnoseAutoViewHolder extends
			AdapterViewHolder<DiagnoseAutoItemInfo> {
		
		/**
		 * Cached views shared by initViews and bindData; initViews must fill it before bindData
		 * reads any field.
		 */
		private ViewHolder holder = new ViewHolder();

		@Override
		public int getLayoutId() {
			return R.layout.item_diagnose_auto_list;
		}

		@Override
		public void initViews(View convertView) {
			holder.icon = (ImageView) convertView.findViewById(R.id.text_icon);
			holder.title = (TextView) convertView
					.findViewById(R.id.text_title);
			holder.description = (TextView) convertView
					.findViewById(R.id.text_description);
			holder.checkIcon = (ImageView) convertView
					.findViewById(R.id.img_check_pass);
			holder.divider = convertView.findViewById(R.id.view_devider);
			holder.dividerTail = convertView
					.findViewById(R.id.view_devider_tail);
		}

		@Override
		public void bindData(int position, View convertView,
				DiagnoseAutoItemInfo data) {
			holder.icon.setBackgroundResource(data.imgid);
			holder.title.setText(data.content);
			// 如果数据对象中的is_expand属性为true则该文件展开
			if (data.is_expand) {
				// When expanded, the description may wrap over several lines; otherwise it is kept
				// to a single line.
				holder.description.setSingleLine(false);
			} else {
				holder.description.setSingleLine(true);
			}
			holder.description
					.setText(data.desc);
			// check_state 3 shows ic_gou and 2 shows a problem image (ic_sdcard_not_exist for id
			// "8", ic_dajingtan otherwise); any other state shows ic_uncheck.
			if (data.check_state == 3) {
				holder.checkIcon.setBackgroundResource(R.drawable.ic_gou);
			} else if (data.check_state == 2) {
				if ("8".equals(data.id)) {
					holder.checkIcon
							.setBackgroundResource(R.drawable.ic_sdcard_not_exist);
				} else {
					holder.checkIcon.setBackgroundResource(R.drawable.ic_dajingtan);
				}
			} else {
				holder.checkIcon.setBackgroundResource(R.drawable.ic_uncheck);
			}
			// Only the row with id "1" hides its top divider, and only the row with id "9" shows
			// the tail divider.
			if ("1".equals(data.id)) {
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
			if ("9".equals(data.id)) {
				holder.dividerTail.setVisibility(View.VISIBLE);
			} else {
				holder.dividerTail.setVisibility(View.GONE);
			}
			// For id "9", this block can override the image chosen above. If the state is 1 or a
			// card is mounted, only state 2 swaps in ic_sdcard_not_exist. Otherwise the swap
			// always happens: for example, state 3 with no card mounted replaces ic_gou.
			if ("9".equals(data.id)) {
				NLog.i("DiagnoseAutoAdapter", " data.check_state = %s ",
						data.check_state);
				if (data.check_state == 1
						|| SDCardUtils.isExternSDcardMounted()) {
					NLog.i("DiagnoseAutoAdapter", "SDCARD has inserted");// 有sdCard
					// 如果诊断有问题而且sd卡挂载上的
					if (data.check_state == 2) {
						holder.checkIcon
								.setBackgroundResource(R.drawable.ic_sdcard_not_exist);
					}

				} else { // sdcard不存在
					NLog.i("DiagnoseAutoAdapter", "SDCARD not insert");
					holder.checkIcon
							.setBackgroundResource(R.drawable.ic_sdcard_not_exist);
				}
			}
		}

		/**
		 * Plain container for one row's views, filled by initViews and read by bindData.
		 */
		public final class ViewHolder {
			private ImageView icon;

			/** 标题 */
			private TextView title;

			/** 描述文字 */
			private TextView description;

			/** 正确或者有问题图标 */
			private ImageView checkIcon;

			private View divider;

			private View dividerTail;
		}
	}// end holder

}
