package com.ralsadex.library.common.utils;

/**
 * App-wide UI settings of the library.
 */
public class CommSettings {

    /**
     * @return the theme to apply to activities, or 0 to keep the manifest's theme
     */
    public static int getAppTheme() {
        return 0;
    }
}
