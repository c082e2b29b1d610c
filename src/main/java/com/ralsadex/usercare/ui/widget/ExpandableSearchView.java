/*
 * Subclasses the platform SearchView with no added behavior, forwarding each of its three
 * constructors to the superclass.
 */
package com.ralsadex.usercare.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SearchView;

public class ExpandableSearchView extends SearchView {

	public ExpandableSearchView(Context context) {
		super(context);
	}

	public ExpandableSearchView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	public ExpandableSearchView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
}
