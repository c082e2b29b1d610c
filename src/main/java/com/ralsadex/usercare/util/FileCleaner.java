package com.ralsadex.usercare.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.ralsadex.base.utils.DirType;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.common.context.GlobalContext;
import com.ralsadex.usercare.app.AppEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Makes the temporary copies of the pictures that feedback sends, and deletes them once sent, so
 * that the user's own pictures are never touched.
 */
public class FileCleaner {

    private static final String TAG = "FileCleaner";

    /** longest side of a sent picture, in pixels */
    private static final int MAX_SIDE = 1280;

    /**
     * Copies the picture (a content:// or file:// URI, or a path) into the app's cache directory,
     * scaled down to at most {@value #MAX_SIDE} pixels a side.
     *
     * @return the path of the copy, or null if the copy could not be made
     */
    public static String getRealPath(String picturePath) {
        File copy = new File(AppEnvironment.getDirPath(DirType.cache), "upload_" + UUID.randomUUID() + ".jpg");
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = open(picturePath)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = open(picturePath)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            try (OutputStream out = new FileOutputStream(copy)) {
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                } else {
                    // not a picture the platform decodes: send it as it is
                    try (InputStream in = open(picturePath)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    }
                }
            }
        } catch (IOException e) {
            NLog.e(TAG, e);
            if (copy.exists() && !copy.delete()) {
                NLog.w(TAG, "could not delete " + copy);
            }
            return null;
        }
        return copy.getAbsolutePath();
    }

    private static InputStream open(String path) throws IOException {
        if (path.startsWith("content://")) {
            return GlobalContext.getInstance().getContentResolver().openInputStream(Uri.parse(path));
        }
        return new FileInputStream(path.startsWith("file://") ? Uri.parse(path).getPath() : path);
    }

    /**
     * Deletes the copies.
     */
    public static void clean(File[] files) {
        for (File file : files) {
            if (file != null && !file.delete()) {
                NLog.w(TAG, "could not delete " + file);
            }
        }
    }
}
