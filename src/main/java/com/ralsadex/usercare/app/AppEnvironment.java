/*
 * Holds process-wide static state: the application context, a single instance with the directory
 * manager built at init, and device identifiers that are read lazily. init must run first, because
 * getCountry, getDirPath and the identifier reads all go through appContext. Directory lookups
 * pass from getDirPath to getDirFile and then to the manager, with the app's external files
 * directory as a fallback.
 */
package com.ralsadex.usercare.app;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ralsadex.base.utils.DirType;
import com.ralsadex.framework.fs.DirectoryManager;
import com.ralsadex.usercare.util.DeviceUtils;
import com.ralsadex.usercare.util.EcardUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AppEnvironment {

    private static AppEnvironment instance = null;
    private static Context appContext;

    private static String pendingKey = null;

    private Map<String, Object> attributes;

    private static String imei = "";
    private static String country = "";
    private static String emptyDefault = "";
    private static String subscriberId;

    public DirectoryManager directoryManager = null;

    /**
     * The value is cached in the static field. A null or empty value triggers a new read on each
     * call, so a read that returns empty is retried next time. Below M the ID comes straight from
     * the SIM read, otherwise from EcardUtils.getSubscriberIdViaMiddleman.
     */
    public static String getSubscriberId() {
        if (TextUtils.isEmpty(subscriberId)) {
            if (DeviceUtils.getSdkVersion() < Build.VERSION_CODES.M) {
                subscriberId = EcardUtils.getSimSubscriberId(appContext);
            } else {
                subscriberId = EcardUtils.getSubscriberIdViaMiddleman(appContext);
            }
        }
        return subscriberId;
    }

    public static void setSubscriberId(String mSubscriberId) {
        subscriberId = mSubscriberId;
    }

    /**
     * Reads the IMEI only while the cached value is null or empty. A value given to setImei is
     * kept unless it is empty.
     */
    public static String getImei() {
        if (TextUtils.isEmpty(imei)) {
            imei = EcardUtils.readImei(appContext);
        }
        Log.d("Alex", "getIMEI:" + imei);
        return imei;
    }

    public static void setImei(String mEmei) {
        AppEnvironment.imei = mEmei;
    }

    public static String getCountry() {
        // The value is read again from the current locale on every call, which overwrites anything
        // passed to setCountry.
        country = appContext.getResources().getConfiguration().locale.getCountry();
        return country;
    }

    public static void setCountry(String mCountry) {
        AppEnvironment.country = mCountry;
    }

    /**
     * Calls after the first do nothing and return true unless reset is set; with reset, the
     * instance is replaced and the directories are rebuilt. When buildAndClean fails the instance
     * still exists but its directoryManager stays null, so getDirFile returns null.
     */
    public static boolean init(Context context, boolean reset) {
        boolean ret = true;

        if (instance == null) {
            instance = new AppEnvironment(context);
            // appContext must be set before setupDirectories, which reads it through getContext()
            // for the directory context.
            appContext = context;
            ret = instance.setupDirectories();
        } else if (reset) {
            instance = null;
            instance = new AppEnvironment(context);
            appContext = context;
            ret = instance.setupDirectories();
        }

        return ret;
    }

    public AppEnvironment(Context context) {
        attributes = new HashMap<String, Object>();

    }

    /**
     * Builds the tree under "UserCare". The manager is published, both as the "dir" attribute and
     * in the field, only when buildAndClean succeeds.
     */
    private boolean setupDirectories() {
        DirectoryManager directoryManager = new DirectoryManager(
                new AppDirectoryContext(AppEnvironment.this.getContext(), "UserCare"));

        boolean ret = directoryManager.buildAndClean();

        if (!ret) {
            ret = false;
        } else {
            putAttribute("dir", directoryManager);
            this.directoryManager = directoryManager;
        }

        return ret;
    }

    public static DirectoryManager getDirectoryManager() {
        return instance == null ? null : instance.directoryManager;
    }

    public static File getDirFile(DirType type) {
        DirectoryManager dm = getDirectoryManager();
        return dm == null ? null : dm.getDir(type.getIndex());
    }

    /**
     * Prefers the directory from the manager. Only when that is null does it use the app-specific
     * external files directory named after type.name(), and it returns null if both are missing.
     * getExternalFilesDir is called even when its result goes unused.
     */
    public static String getDirPath(DirType type) {

        File dirFile = getDirFile(type);
        File storageFile = getAppContext().getExternalFilesDir(type.name());
        if (dirFile == null && storageFile != null) {
            return storageFile.getAbsolutePath();
        }

        return dirFile == null ? null : dirFile.getAbsolutePath();
    }

    public void putAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    public static AppEnvironment getInstance() {
        return instance;
    }

    public static Context getContext() {
        return appContext;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
