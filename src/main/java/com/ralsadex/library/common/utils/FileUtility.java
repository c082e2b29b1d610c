package com.ralsadex.library.common.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads files shipped with the app.
 */
public class FileUtility {

    /**
     * @return the asset's text in UTF-8, or null when it can't be read
     */
    public static String readAssetsFile(String name, Context context) {
        try {
            return new String(readAll(context.getAssets().open(name)), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
