package com.ralsadex.usercare.resource;

import com.ralsadex.usercare.bb.R;

/**
 * The styleable attribute sets of the app's custom views.
 */
public final class StyleableRes {

    /** border_width (index 0), border_color (index 1) */
    public static final int[] CircleImageView = R.styleable.CircleImageView;

    private StyleableRes() {
    }
}
