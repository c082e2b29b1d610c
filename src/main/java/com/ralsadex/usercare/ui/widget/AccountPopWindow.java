/*
 * Wraps a PopupWindow holding one clickable title view: the constructor inflates the layout and
 * wires the caller's listener to that title, showAt places the window up and to the left of an
 * anchor view, and hide dismisses it.
 */
package com.ralsadex.usercare.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsadex.base.utils.DisplayUtils;
import com.ralsadex.usercare.bb.R;

/**
 * 账户管理 popwindow
 *
 */
public class AccountPopWindow {
    private TextView titleView;
    private Context context;
    private PopupWindow popupWindow;

    public AccountPopWindow(Context c, View.OnClickListener listener) {
        context = c;
        View v = LayoutInflater.from(context).inflate(R.layout.ui_accountmgmt_popwindow, null);
        titleView = (TextView) v.findViewById(R.id.title_popwindow_tv);
        titleView.setOnClickListener(listener);
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background drawable lets the window react to outside touches once
        // setOutsideTouchable is turned on.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * 展示
     * @param parent
     */
    public void showAt(View parent) {
        int w = parent.getWidth();
        int h = parent.getHeight();
        // Offsets are measured from the anchor's bottom-left corner: for a 100px wide, 50px tall
        // anchor where 4dp is 8px, x is -108 and y is -58. The popup's left edge then lands 108px
        // left of the anchor's left edge, and its top lands 8px above the anchor's top.
        popupWindow.showAsDropDown(parent, -DisplayUtils.dpToPx(context, 4f) - w, -DisplayUtils.dpToPx(context, 4f) - h);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The focus and outside-touch flags change after the window is already showing, so
        // update() is needed to apply them.
        popupWindow.update();
    }

    /**
     * 隐藏
     */
    public void hide() {
        popupWindow.dismiss();
    }
}
