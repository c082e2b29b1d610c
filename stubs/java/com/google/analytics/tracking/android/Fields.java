/*
 * Stand-in for Google Analytics v3 (the EasyTracker library is not served by any registry, and the
 * service behind it is shut down): it builds the hits as the app asks and logs them instead of
 * sending them.
 */
package com.google.analytics.tracking.android;

/**
 * Names of hit parameters.
 */
public class Fields {

    public static final String SCREEN_NAME = "&cd";
}
