/*
 * Shows a list of strings in a popup sized to an anchor view and reports the tapped position. The
 * constructor reads the anchor's width, height and screen position to size the window, the title
 * row and the list's maximum height, so the anchor must already be laid out. setItems fills the
 * backing list that ItemAdapter reads, and a tap calls the listener with the index and dismisses
 * the window. The window shown and dismissed is the wrapped popupWindow field, not this object
 * itself.
 */
package com.ralsadex.usercare.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsadex.base.utils.DisplayUtils;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.util.DeviceUtils;

import java.util.ArrayList;

/**
 * 选择下拉列表页面
 */
public class DropDownPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    private CanSetMaxHeightListview listView;
    private TextView titleView;
    private Context context;
    private ArrayList<String> items;
    private PopupWindow popupWindow;
    private OnPositionSelectListener listener;
    private View divider;
    static final class ViewHolder {
        TextView textView;
    }

    private ViewHolder viewHolder;

    @SuppressLint("InflateParams")
    public DropDownPopWindow(Context context, View anchor) {
        this.context = context;
        // 屏幕宽度较小时，列表项不限制最小高度
        isNarrow = DeviceUtils.getScreenWidth(this.context) < 480;
        View v = LayoutInflater.from(context).inflate(R.layout.ui_drop_popwindow, null);
        items = new ArrayList<String>();
        listView = (CanSetMaxHeightListview) v.findViewById(R.id.select_popwindow_lv);
        titleView = (TextView) v.findViewById(R.id.title_popwindow_tv);
        divider = v.findViewById(R.id.divider_line);
        adjustTitleHeight(anchor);
        listView.setAdapter(new ItemAdapter());
        // The room between the anchor's bottom edge and the bottom of the screen: a screen height
        // of 1920, an anchor top of 600 and a height of 100 give 1220.
        int maxlistHeight = DeviceUtils.getScreenHeight(context) - DeviceUtils.getViewScreenY(anchor) - anchor.getHeight();
        listView.setListViewHeight(maxlistHeight);
        int width = anchor.getWidth();
        // The popup width equals the anchor's width at construction time, so an anchor not yet
        // measured gives 0.
        popupWindow = new PopupWindow(v, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        listView.setOnItemClickListener(this);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * 设置adapter
     * 
     * @param items
     * @param showDivider
     * @param listener
     */
    public void setItems(String[] items, boolean showDivider, OnPositionSelectListener listener) {
        // Items are appended, so two calls show both arrays. A null array changes nothing,
        // including the divider and the listener.
        if (items != null) {
            for (String str : items) {
                this.items.add(str);
            }
            divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
            this.listener = listener;
        }
    }

    /**
     * 设置标题
     * 
     * @param title
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    // 是否分辨率较窄
    private boolean isNarrow;

    /**
     * 展示
     * 
     * @param parent
     */
    @Override
    public void showAsDropDown(View parent) {
        int h = parent.getHeight();
        // x shifts 4dp to the left, and y moves the popup up by the anchor height plus 4dp. Its
        // top therefore lands 4dp above the anchor's top, and the title row, sized to the anchor,
        // covers the anchor.
        popupWindow.showAsDropDown(parent, -DisplayUtils.dpToPx(context, 4f),
                -DisplayUtils.dpToPx(context, 4f) - h);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    /**
     * selector的高度跟anchor的高度保持一致
     * 
     * @param anchor
     */
    void adjustTitleHeight(View anchor) {
        titleView.setHeight(anchor.getHeight());
    }

    /**
     * list中text的字号，单位为dp
     */
    private int textSize;

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * 消失
     */
    @Override
    public void dismiss() {
        popupWindow.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onPositionSelected(position);
            // Without a listener, a tap neither reports a position nor dismisses the popup.
            popupWindow.dismiss();
        }
    }

    /**
     * 监听pos
     */
    public interface OnPositionSelectListener {

        public void onPositionSelected(int position);
    }

    public final class ItemAdapter extends BaseAdapter {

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
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the holder stored as a view tag; the shared viewHolder
            // field only refers to the row currently being bound.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_select_dialog, null);
                viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) convertView.findViewById(R.id.left_item_tv);
                // 如果屏幕窄 高度改为wrap
                if (isNarrow) {
                    viewHolder.textView.setMinHeight(0);
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.textView.setText(items.get(position));
            // A size of 0 or less, including the unset default, falls back to 16.
            viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize <= 0 ? 16 : textSize);
            return convertView;
        }

    }
}
