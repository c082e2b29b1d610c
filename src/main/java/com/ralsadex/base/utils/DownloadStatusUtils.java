package com.ralsadex.base.utils;

import android.app.DownloadManager;
import android.database.Cursor;

/**
 * Reads the state of a DownloadManager download.
 */
public class DownloadStatusUtils {

    /**
     * @return the download's DownloadManager status, or -1 when it has no row
     */
    public static int getDownloadStatus(DownloadManager manager, long id) {
        Cursor c = manager.query(new DownloadManager.Query().setFilterById(id));
        if (c == null) {
            return -1;
        }
        try {
            return c.moveToFirst() ? c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) : -1;
        } finally {
            c.close();
        }
    }

    /**
     * @return true while the download is pending, running or paused
     */
    public static boolean isDownloading(DownloadManager manager, long id) {
        int status = getDownloadStatus(manager, id);
        return status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING
                || status == DownloadManager.STATUS_PAUSED;
    }
}
