/*
 * Reports build-time feature switches by reading boolean resources through an application context
 * that is captured once, when the class is first loaded, so AppEnvironment must already hold its
 * context by then.
 */
package com.ralsadex.usercare.util;

import android.content.Context;
import android.util.Log;

import com.ralsadex.usercare.app.AppEnvironment;
import com.ralsadex.usercare.bb.R;

/**
 * 功能开关
 */
public class FeatureSwitches {

    private static final String TAG = FeatureSwitches.class.getName();

    /**
     * Captured once and shared by every switch, so each later read uses the same context.
     */
    private static final Context appContext = AppEnvironment.getInstance().getContext();

    public static boolean isAdvertisementDisplayEnabled() {
        Log.d(TAG, "mContext is : " + appContext);
        return appContext.getResources().getBoolean(R.bool.def_advertisement_display_enable);
    }

    public static boolean isTclForIndia() {
        return appContext.getResources().getBoolean(R.bool.def_is_tcl_for_india);
    }

    public static boolean isKeypadTestEnabled() {
        return appContext.getResources().getBoolean(R.bool.def_usercare_keypad_test_enable);
    }

    public static boolean isEwarrantyDisplayEnabled() {
        return appContext.getResources().getBoolean(R.bool.def_Ewarranty_display_enable);
    }

    public static boolean isNpsPushEnabled() {
        return appContext.getResources().getBoolean(R.bool.def_usercare_nps_push_enable);
    }

}
