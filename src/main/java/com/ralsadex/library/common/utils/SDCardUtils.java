/*
 * Checks the app-specific external directories, one per storage volume, for one that is both
 * removable and mounted.
 */
package com.ralsadex.library.common.utils;

import android.os.Environment;

import com.ralsadex.library.common.context.GlobalContext;

import java.io.File;

/**
 * External storage checks.
 */
public class SDCardUtils {

    /**
     * @return true when a removable storage volume is mounted
     */
    public static boolean isExternSDcardMounted() {
        // An entry can be null for a volume that is not available at the moment, which the check
        // below skips.
        File[] dirs = GlobalContext.getInstance().getExternalFilesDirs(null);
        for (File dir : dirs) {
            if (dir != null && Environment.isExternalStorageRemovable(dir)
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                return true;
            }
        }
        return false;
    }
}
