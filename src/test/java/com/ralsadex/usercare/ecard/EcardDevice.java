package com.ralsadex.usercare.ecard;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.ralsadex.usercare.app.AppEnvironment;
import com.ralsadex.usercare.app.AsAndroid;
import com.ralsadex.usercare.app.MyApplication;
import com.ralsadex.usercare.standin.UserCareServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.List;

/**
 * The phone of the e-warranty tests: a SIM and an IMEI of its own for each test (the stand-in
 * server keeps its cards for the whole run), READ_PHONE_STATE granted, and none of the e-card
 * files that the app writes under the absolute /data/data/&lt;package&gt;/ecard, which outlive
 * Robolectric's per-test folders.
 */
final class EcardDevice {

    final Application app = MyApplication.getInstance();
    final String imei = String.format("86%013d", System.nanoTime() % 10000000000000L);

    EcardDevice() throws Exception {
        UserCareServer.start();
        delete(new File("/data/data/" + app.getPackageName() + "/ecard"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setImei(0, imei);
        shadowOf(tm).setSubscriberId("20801" + imei.substring(5));
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        // the process-wide values a new process starts without
        AppEnvironment.setImei(imei);
        AppEnvironment.setSubscriberId("20801" + imei.substring(5));
        // the services that the app's start began (push registration) are not the e-card's
        shadowOf(app).clearStartedServices();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the next service the app started with this action, as Android would. */
    <T extends Service> ServiceController<T> runStarted(Class<T> cls, String action) throws Exception {
        return AsAndroid.runStarted(cls, action);
    }

    /** What the stand-in server kept of the app's requests to an action, for this IMEI. */
    List<JSONObject> sent(String action) throws Exception {
        return AsAndroid.received(action, imei);
    }
}
