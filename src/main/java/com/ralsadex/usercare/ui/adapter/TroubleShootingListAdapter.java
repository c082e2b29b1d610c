/*
 * Supplies the row view for a list of troubleshooting entries, each shown as a colored circle
 * holding the title's first character, then a title and a content line that can be collapsed or
 * expanded. The item view takes its layout from getLayoutId, looks up its child views once in
 * initViews into a ViewHolder, and fills them in bindData. The data's isExpanded flag picks
 * between a fixed-height row with single ellipsized lines and a row that wraps all of its text.
 */
package com.ralsadex.usercare.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.bean.TroubleShootingItemInfo;
import com.ralsadex.usercare.ui.widget.ColorCycleView;
import com.ralsadex.usercare.util.CycleColorPicker;

import java.util.List;

public class TroubleShootingListAdapter<T> extends BaseListAdapter<T> {
    private Context context;

    public TroubleShootingListAdapter(List<T> itemInfos, Context context) {
        super(itemInfos, context);
        this.context = context;
    }

    @Override
    protected AdapterViewHolder<T> createViewHolder() {
        // The raw cast lets an item view typed for TroubleShootingItemInfo serve an adapter of any
        // T, so the list must actually hold TroubleShootingItemInfo objects or bindData receives
        // the wrong type.
        return (AdapterViewHolder) new TroubleShootingItemView();
    }

    public class TroubleShootingItemView extends AdapterViewHolder<TroubleShootingItemInfo> {
        /**
         * One ViewHolder per item view; initViews fills it and bindData reads it, so initViews
         * must run before the first bind.
         */
        private ViewHolder holder = new ViewHolder();

        @Override
        public int getLayoutId() {
            return R.layout.item_trouble_shoot_list;
        }

        @Override
        public void initViews(View convertView) {
            holder.colorCycle = (ColorCycleView) convertView.findViewById(R.id.color_cycle);
            holder.titleView = (TextView) convertView.findViewById(R.id.text_title);
            holder.contentView = (TextView) convertView.findViewById(R.id.text_content);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.layout_item);
        }

        @Override
        public void bindData(int position, View convertView, TroubleShootingItemInfo data) {
            // Collapsed row height in pixels; it sets the fixed row height below and drives the
            // title's top margin.
            int item_height = context.getResources().getDimensionPixelOffset(R.dimen.card_list_view_item_height);
            ViewGroup.MarginLayoutParams content_layoutParams = (ViewGroup.MarginLayoutParams) holder.contentView.getLayoutParams();
            ViewGroup.LayoutParams item_layoutParams = holder.itemLayout.getLayoutParams();
            LinearLayout.LayoutParams ll_layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // colorIndex must lie inside CycleColorPicker.cycleColors; the entry is a color
            // resource that is resolved to a color value here.
            holder.colorCycle.setColor(context.getResources().getColor(CycleColorPicker.cycleColors[data.colorIndex]));
            // The title must be non-empty, since substring(0, 1) throws on an empty string.
            holder.colorCycle.setText(data.title.substring(0, 1));
            holder.titleView.setText(data.title);
            //设置文字距离色环居中
            int marginTop = (item_height / 2 - holder.titleView.getLineHeight()) / 2;
            // marginTop centers the title line within the upper half of the collapsed row: with a
            // 200 px row and a 40 px line height it is (100 - 40) / 2 = 30 px.
            ll_layoutParams.setMargins(0, marginTop, 0, 0);
            // A fresh LinearLayout.LayoutParams replaces the title's parameters on every bind, so
            // the title must sit in a LinearLayout and any margins from the layout file are
            // dropped.
            holder.titleView.setLayoutParams(ll_layoutParams);
            holder.contentView.setText(data.content);
            // Expanded rows lift the single-line limit and ellipsis and let the row wrap its
            // content; collapsed rows truncate both texts with an ellipsis and pin the row to
            // item_height. Both branches set every property, because a recycled view may still
            // carry the other state.
            if (data.isExpanded) {
                holder.titleView.setSingleLine(false);
                holder.titleView.setEllipsize(null);
                holder.contentView.setSingleLine(false);
                holder.contentView.setEllipsize(null);
                item_layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                content_layoutParams.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.content_bottom_margin);
            } else {
                holder.titleView.setSingleLine(true);
                holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
                holder.contentView.setSingleLine(true);
                holder.contentView.setEllipsize(TextUtils.TruncateAt.END);
                item_layoutParams.height = item_height;
                content_layoutParams.bottomMargin = 0;
            }
        }

        public final class ViewHolder {
            private ColorCycleView colorCycle;
            private TextView titleView;
            private TextView contentView;
            private LinearLayout itemLayout;
        }
    }
}
