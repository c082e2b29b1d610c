/*
 * productId is fixed once, when the interface is first initialized, from the test-environment
 * check.
 */
package com.ralsadex.usercare.push;

import com.ralsadex.usercare.util.DeviceUtils;

public interface PushConfig {
    public static final String productId = DeviceUtils.isTestEnv() ? "11011" : "11004";

}
