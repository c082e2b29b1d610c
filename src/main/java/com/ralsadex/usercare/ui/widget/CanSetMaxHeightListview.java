/*
 * Caps a ListView's measured height at listViewHeight through an AT_MOST measure spec.
 */
package com.ralsadex.usercare.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CanSetMaxHeightListview extends ListView {

    private int listViewHeight;

    public int getListViewHeight() {
        return listViewHeight;
    }
    public void setListViewHeight(int listViewHeight) {
        this.listViewHeight = listViewHeight;
    }

    public CanSetMaxHeightListview(Context context) {
        super(context);
    }

    public CanSetMaxHeightListview(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public CanSetMaxHeightListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
         
        // Any value above -1 becomes an AT_MOST limit, including the default 0, while -1 or less
        // keeps the parent's spec. For example, 300 lets the list grow to at most 300 px.
        int expandSpec = listViewHeight > -1 ? MeasureSpec.makeMeasureSpec(listViewHeight,
                MeasureSpec.AT_MOST) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, expandSpec);

    }
}
