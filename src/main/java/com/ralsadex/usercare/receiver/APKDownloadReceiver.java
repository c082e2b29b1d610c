/*
 * Handles download-complete broadcasts for two downloads whose ids are kept in preferences: an APK
 * and a user manual. A successful APK download is resolved to a local file path and handed to
 * ApkInstallHelper on a background thread. Any other APK status, or a failure while resolving the
 * path, removes the download. For the manual, the result is reported through app broadcasts and
 * toasts. Both ids are read from preferences on each broadcast, so they must be stored before the
 * download completes.
 */
package com.ralsadex.usercare.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.ralsadex.base.utils.ApkInstallHelper;
import com.ralsadex.base.utils.DownloadStatusUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.config.SkillResources;

public class APKDownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            long tempDownloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            long apkDownloadID = PrefsUtils.loadPrefLong(context, "downloadID", -1);
            long userManualDownloadID = PrefsUtils.loadPrefLong(context, "UserManualDownloadId", -1);
            DownloadManager mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            if (tempDownloadID == apkDownloadID) {
                int status = DownloadStatusUtils.getDownloadStatus(mDownloadManager, apkDownloadID);
                if (status != DownloadManager.STATUS_SUCCESSFUL) {
                    // DownloadManager.remove deletes both the download record and any partial
                    // file, so a failed, paused or pending APK download is discarded rather than
                    // retried.
                    mDownloadManager.remove(apkDownloadID);//delete downloading file when status is other
                } else {
                    try {
                        String filePath = "";
                        // On Marshmallow or later the path comes from the COLUMN_LOCAL_URI of a
                        // query filtered to this id; if no row comes back, filePath keeps its
                        // initial value.
                        if (SkillResources.isMarshmallowOrLater()) {
                            DownloadManager.Query query = new DownloadManager.Query();
                            query.setFilterById(apkDownloadID);
                            Cursor cursor = mDownloadManager.query(query);
                            if (cursor.moveToFirst()) {
                                filePath = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath();
                            }
                            cursor.close();
                        } else {
                            // Before Marshmallow the path comes from getUriForDownloadedFile; a
                            // null URI throws here and lands in the catch below.
                            filePath = mDownloadManager.getUriForDownloadedFile(apkDownloadID).getPath();
                        }
                        final String mPath = filePath;
                        final Context sContext = context;

                        (new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ApkInstallHelper.installApk(sContext, mPath);
                            }
                        })).start();

                    } catch (Exception e) {
                        // Any exception while resolving the path removes the download and its
                        // file, and no installation starts.
                        mDownloadManager.remove(apkDownloadID);//delete download file when exception occured
                        NLog.printStackTrace(e);
                    }
                }
            } else if (tempDownloadID == userManualDownloadID) {
                int status = DownloadStatusUtils.getDownloadStatus(mDownloadManager, userManualDownloadID);
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    context.sendBroadcast(new Intent("com.ralsadex.usercare.ACTION_USER_MANUAL_DOWNLOAD_SUCCESS"));
                    Toast.makeText(context, R.string.toast_manual_download_success, Toast.LENGTH_SHORT).show();
                } else if (status == DownloadManager.STATUS_FAILED) {
                    Toast.makeText(context, R.string.toast_manual_download_failed, Toast.LENGTH_SHORT).show();
                } else if (status == -1) {
                    context.sendBroadcast(new Intent("com.ralsadex.usercare.ACTION_USER_MANUAL_DOWNLOAD_CANCEL"));
                }
            }
        }
    }
}
