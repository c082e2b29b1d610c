/*
 * Colours a thin view to follow another view's focus: defaultColor while the target is unfocused
 * and the blue_main resource colour while it is focused. Any focus listener the target already had
 * is kept and chained.
 */
package com.ralsadex.usercare.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ralsadex.usercare.bb.R;

public class UnderlineView extends View {

    int defaultColor = 0xffbac0cb;
    int focusColor = 0xff5678fb;

    public UnderlineView(Context context) {
        super(context);
        applyDefaultBackground();
    }

    public UnderlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyDefaultBackground();
    }

    private void applyDefaultBackground() {
        setBackgroundColor(defaultColor);
    }

    public void attachFocusListener(View target) {
        // A listener already set on the target is wrapped, not replaced, and still runs after the
        // line is recoloured. A listener set on the target after this call replaces the wrapper,
        // and the line stops updating.
        final View.OnFocusChangeListener focusChangeListener = target.getOnFocusChangeListener();
        if (focusChangeListener != null) {
            target.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    setLineBackground(hasFocus);
                    focusChangeListener.onFocusChange(v, hasFocus);
                }
            });
        } else {
            target.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    setLineBackground(hasFocus);
                }
            });
        }
    }

    private void setLineBackground(boolean focused) {
        if (focused) {
            setBackgroundColor(getResources().getColor(R.color.blue_main));
        } else {
            setBackgroundColor(defaultColor);
        }
    }
}
