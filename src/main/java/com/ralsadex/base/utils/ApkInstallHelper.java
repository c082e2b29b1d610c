package com.ralsadex.base.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.common.settings.SettingConsts;
import com.ralsadex.library.common.settings.SettingUtility;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens downloaded files (the user manual, the app update) and reads the manifest's meta-data and
 * the server's clock.
 */
public class ApkInstallHelper {

    private static final String TAG = "ApkInstallHelper";

    /**
     * @return the manifest meta-data value under key, or null
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Blocking: asks the app's server for its clock (the Date header of its reply).
     *
     * @return the server time in ms, or -1 when it can't be had
     */
    public static long getServerTime() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(SettingUtility.getStringSetting(SettingConsts.BASE_URL))
                    .openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.getResponseCode();
            long date = conn.getDate();
            return date > 0 ? date : -1;
        } catch (Exception e) {
            NLog.w(TAG, "server time: " + e);
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Opens the file with a viewer for its type.
     */
    public static void openFile(Context context, String path) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext == null ? "" : ext.toLowerCase());
        view(context, path, type == null ? "*/*" : type);
    }

    /**
     * Starts the installer for the APK at path.
     */
    public static void installApk(Context context, String path) {
        view(context, path, "application/vnd.android.package-archive");
    }

    private static void view(Context context, String path, String type) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            NLog.w(TAG, "no viewer for " + type);
        }
    }
}
