package com.ralsadex.library.common.utils;

import com.ralsadex.framework.network.NetworkHelper;

/**
 * Network state for the library's callers.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        return NetworkHelper.sharedHelper().isNetworkAvailable();
    }
}
