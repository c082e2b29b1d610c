/*
 * Static string get and put over PreferenceUtils, keyed by name. The FAQ fetcher uses the language
 * code as the key for its data version.
 */
package com.ralsadex.usercare.business.faq;

import android.content.Context;

import com.ralsadex.base.utils.PreferenceUtils;

public class FaqPreferences {
    public FaqPreferences() {
    }

    public static String getValue(Context context, String name) {
        return PreferenceUtils.getString(context, name);
    }

    public static void putValue(Context context, String name, String value) {
        PreferenceUtils.saveStringValue(context, name, value);
    }

}
