/*
 * Creating an instance logs a message at info level; enabled is final and fixed at false.
 */
package com.ralsadex.usercare.business.diagnose.util;

import android.util.Log;

public class QcNvItems {
	private final boolean enabled;
	private String tag = "QcNvItemsJRD";
	private static String qcNvItemsTag = "QC_NV_ITEMS_JRD";

	public QcNvItems() {
		enabled = false;
		Log.i(tag, "QcNvItemsJRD instance created.");
	}
}
