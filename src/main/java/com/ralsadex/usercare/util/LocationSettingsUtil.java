/*
 * Reads the secure location-mode setting and reports location as on for any mode other than off.
 */
package com.ralsadex.usercare.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Whether the device's location is turned on.
 */
public class LocationSettingsUtil {

    public static boolean isLocationEnabled(Context context) {
        // A setting that is absent reads as off.
        int mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
        return mode != Settings.Secure.LOCATION_MODE_OFF;
    }
}
