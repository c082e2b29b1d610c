package com.ralsadex.usercare.business.diagnose.util;

/**
 * The device's traceability record (its production data). The factory NV items it comes from are
 * not readable by this app, so the record holds nothing.
 */
public class TracabilityStruct {

    public TracabilityStruct() {
    }
}
