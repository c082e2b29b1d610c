package com.ralsadex.usercare.ui.adapter;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The animator of the quick test's list: finished tests fade out as they leave.
 */
public class ItemAnimator extends DefaultItemAnimator {
}
