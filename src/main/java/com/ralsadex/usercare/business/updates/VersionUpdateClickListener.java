/*
 * Handles the update dialog's buttons. On the positive one it reports a download still in
 * progress, installs an APK that finished downloading, reports a missing network, or clears the
 * previous download and enqueues a new one. The enqueued id is kept in preferences under
 * "downloadID" so a later click can look up its status, and getApkPath names the same file the
 * download request writes.
 */
package com.ralsadex.usercare.business.updates;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.ralsadex.base.utils.ApkInstallHelper;
import com.ralsadex.base.utils.DownloadStatusUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.util.FileUtils;
import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.library.common.context.GlobalContext;
import com.ralsadex.library.common.utils.ViewUtils;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.util.DeviceUtils;

import java.io.File;

public class VersionUpdateClickListener implements DialogInterface.OnClickListener {
    private Context context;
    private DownloadManager downloadManager;
    /**
     * Replaced by the constructor's version; it is part of the APK file name, so each version gets
     * its own file.
     */
    private String lastVersion = "0.0.0";
    private String downloadUrl = "";
    public VersionUpdateClickListener(Context context, String version, String downloadUrl) {
        this.context = context;
        this.lastVersion = version;
        this.downloadUrl = downloadUrl;
        this.downloadManager = (DownloadManager) context.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        if (which == DialogInterface.BUTTON_POSITIVE) {
            DownloadManager mDownloadManager = (DownloadManager) GlobalContext.getInstance().getSystemService(
                    android.content.Context.DOWNLOAD_SERVICE);
            try {
                // Falls back to -1 when no download id was ever saved.
                long id = PrefsUtils.loadPrefLong(context.getApplicationContext(), "downloadID", -1);
                int statusInt = DownloadStatusUtils.getDownloadStatus(mDownloadManager, id);
                if (statusInt == DownloadManager.STATUS_PENDING || statusInt == DownloadManager.STATUS_RUNNING) {
                    ViewUtils.showMessage(R.string.app_downloading);
                } else if (new File(getApkPath()).exists() && statusInt == DownloadManager.STATUS_SUCCESSFUL) {
                    ApkInstallHelper.installApk(context, getApkPath());
                } else if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
                    ViewUtils.showMessage(R.string.nonenetwork);
                } else {
                    // Clears the old download record and file first, so the new download starts
                    // fresh at the path getApkPath checks.
                    if (id != -1) {
                        mDownloadManager.remove(id);
                    }

                    File apkTemp = new File(getApkPath());
                    if (apkTemp.exists()) {
                        FileUtils.deleteFile(getApkPath());
                    }

                    long downloadID = enqueueDownload();
                    // -1 comes back both for an empty URL and for any exception, so both cases
                    // show the same failure message.
                    if (downloadID == -1) {
                        ViewUtils.showMessage(R.string.app_download_failed);
                    } else {
                        PrefsUtils.savePrefLong(context.getApplicationContext(), "downloadID", downloadID);
                    }
                }


            } catch (Exception e) {
                // Any failure above is only printed; the user sees no message.
                e.printStackTrace();
            }
        }
    }

    /**
     * Wi-Fi only, no roaming, notifying on completion; returns the enqueued id, or -1 when the URL
     * is empty or any step throws.
     */
    private long enqueueDownload() {
        long downloadId = -1;
        try {
            if (TextUtils.isEmpty(downloadUrl)) {
                NLog.d("VersionUpdateController", "downloadAPK()--->> downloadUrl == null");
            } else {
                Uri uri = Uri.parse(downloadUrl);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setDestinationInExternalFilesDir(context, "UserCare/app", getApkFileName());
                request.setTitle(getApkFileName());
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                request.setAllowedOverRoaming(false);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setMimeType("application/vnd.android.package-archive");
                request.allowScanningByMediaScanner();
                request.setVisibleInDownloadsUi(true);
                downloadId = downloadManager.enqueue(request);
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
        return downloadId;
    }

    /**
     * Equals the request's destination, getExternalFilesDir("UserCare/app") plus the file name;
     * for version "2.1.0" the file ends in "_2.1.0.apk".
     */
    public String getApkPath() {
        return context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "UserCare" + File.separator + "app"
                + File.separator + getApkFileName();
    }

    /** the apk file name. */
    private String getApkFileName() {
        return DeviceUtils.getApkNamePrefix() + "_" + lastVersion + ".apk";
    }
}
