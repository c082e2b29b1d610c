/*
 * Holds two process-wide mutable flags marking a test as running or finished.
 */
package com.ralsadex.usercare.ui.activity.diagnose.mmitest;

public class TestFlags {
    public static boolean testRunning = false;
    public static boolean testFinished = false;
}
