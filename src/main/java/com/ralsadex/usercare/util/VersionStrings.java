/*
 * Picks one of two resource ids for each text by the platform version, which is fixed once when
 * the object is built.
 */
package com.ralsadex.usercare.util;

import android.content.Context;
import android.os.Build;

import com.ralsadex.usercare.bb.R;

/**
 * The manual texts that differ between Android 5 and Android 6 and later.
 */
public class VersionStrings {

    private final boolean marshmallowOrLater;

    public VersionStrings(Context context) {
        // API level M is Android 6; anything lower gets the Android 5 texts.
        marshmallowOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public int getScreenUnlockTextId() {
        return marshmallowOrLater ? R.string.screen_unlock_g1_c1_android6 : R.string.screen_unlock_g1_c1_android5;
    }

    public int getSystemUpdatesTextId() {
        return marshmallowOrLater ? R.string.system_updates_g1_c1_android6 : R.string.system_updates_g1_c1_android5;
    }
}
