/*
 * Stand-in for AOSP's setupwizardlib (no Maven coordinate exists): plain pieces that let the
 * e-card wizard steps run.
 */
package com.android.setupwizardlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The wizard's bottom bar: a Back button at the start and a Next button at the end.
 */
public class NavigationBar extends LinearLayout {

    private final Button backButton;
    private final Button nextButton;

    public NavigationBar(Context context) {
        this(context, null);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        backButton = new Button(context);
        backButton.setText(android.R.string.cancel);
        nextButton = new Button(context);
        nextButton.setText(android.R.string.ok);
        addView(backButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(nextButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public Button getBackButton() {
        return backButton;
    }

    public Button getNextButton() {
        return nextButton;
    }
}
