/*
 * Holds two shared string keys; the class has no behavior.
 */
package com.google.android.gcmn;

public class QuickstartPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
