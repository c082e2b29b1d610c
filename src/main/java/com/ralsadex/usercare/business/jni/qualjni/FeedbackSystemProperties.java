package com.ralsadex.usercare.business.jni.qualjni;

import com.ralsadex.usercare.util.SystemPropertyReader;

/**
 * The device's production data as system properties: product traceability (PTH, PTS), board
 * serial number (BSN) and commercial reference (CU). A missing property reads as "".
 */
public class FeedbackSystemProperties {

    public static String getPTH() {
        return SystemPropertyReader.getSystemPropertyOrDefault("ro.tct.pth", "");
    }

    public static String getBSN() {
        return SystemPropertyReader.getSystemPropertyOrDefault("ro.serialno", "");
    }

    public static String getPTS() {
        return SystemPropertyReader.getSystemPropertyOrDefault("ro.tct.pts", "");
    }

    public static String getCU() {
        return SystemPropertyReader.getSystemPropertyOrDefault("ro.tct.curef", "");
    }
}
