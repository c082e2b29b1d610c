/*
 * Draws a horizontally scrolling strip of tab views, one per page of a ViewPager, and paints an
 * indicator bar under the current tab. setViewPager rebuilds the strip from the adapter's count
 * and titles and registers a page listener that stores the current position and scroll offset,
 * redraws, and forwards each event to the listener set with setOnPageChangeListener. onDraw places
 * the bar from that position and offset, so it slides between tabs while the pager scrolls. A
 * custom tab view must be set before setViewPager, since the tabs are built only there.
 */
package com.ralsadex.library.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a ViewPager: one tab per page, titled with the page title; a tap selects the
 * page, and a line under the selected tab follows the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Holds the tab views as equal-weight children; the indicator is placed from their bounds.
     */
    private final LinearLayout strip;
    private final Paint indicatorPaint = new Paint();
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    /**
     * The bar takes its color from this array by page index; there is one color by default.
     */
    private int[] indicatorColors = {0xFF1E88E5};
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Page index and the fraction of the swipe toward the next page, as last reported by the
     * pager.
     */
    private int selected;
    private float offset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Filling the viewport stretches the strip to the full width, so the weighted tabs share
        // it when they fit.
        setFillViewport(true);
        strip = new LinearLayout(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Without this the container would skip onDraw and the indicator would not be painted.
        setWillNotDraw(false);
    }

    /**
     * Draws each tab from the layout, putting its title in the given TextView.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        this.tabViewLayoutId = layoutResId;
        this.tabViewTextViewId = textViewId;
    }

    /**
     * Colors are used in turn by page; e.g. two colors give the first on even pages and the second
     * on odd ones.
     */
    public void setSelectedIndicatorColors(int... colors) {
        this.indicatorColors = colors;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        // Old tabs are removed first, so a later call rebuilds the strip for the new pager.
        strip.removeAllViews();
        viewPager = pager;
        if (pager == null) {
            return;
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                selected = position;
                offset = positionOffset;
                invalidate();
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selected = position;
                offset = 0;
                invalidate();
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView title;
            View tab;
            // With a custom layout the title goes into its TextView; otherwise a centered TextView
            // padded by 16dp is the whole tab.
            if (tabViewLayoutId != 0) {
                tab = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, strip, false);
                title = (TextView) tab.findViewById(tabViewTextViewId);
            } else {
                title = new TextView(getContext());
                title.setGravity(Gravity.CENTER);
                int pad = (int) (16 * getResources().getDisplayMetrics().density);
                title.setPadding(pad, pad, pad, pad);
                tab = title;
            }
            title.setText(adapter.getPageTitle(i));
            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the strip.
            strip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (strip.getChildCount() == 0) {
            return;
        }
        // Clamped to the last tab in case the stored position is past the tabs present.
        View tab = strip.getChildAt(Math.min(selected, strip.getChildCount() - 1));
        // The bar moves by a fraction of the current tab's width; e.g. a tab at 200 px that is 200
        // px wide, with offset 0.5, puts the bar's left edge at 300 px.
        float left = tab.getLeft() + offset * tab.getWidth();
        indicatorPaint.setColor(indicatorColors[selected % indicatorColors.length]);
        // A 3dp bar along the bottom edge, as wide as the current tab.
        float thickness = 3 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, getHeight() - thickness, left + tab.getWidth(), getHeight(), indicatorPaint);
    }
}
