/*
 * read copies a stream into memory in 8 KB chunks, posting receiveLength once and then
 * receiveProgress after each chunk to the main looper. Posts from one thread keep their order, so
 * the length always arrives first.
 */
package com.ralsadex.library.component.bitmaploader.downloader;

import android.os.Handler;
import android.os.Looper;

import com.ralsadex.library.component.bitmaploader.core.ImageConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a picture from a stream, telling the config's {@link DownloadProcess} (when it has one) the
 * length and the progress on the main thread.
 */
abstract class StreamDownloader implements Downloader {

    static byte[] read(InputStream in, long length, ImageConfig config) throws IOException {
        final DownloadProcess process = config == null ? null : config.getProgress();
        Handler main = new Handler(Looper.getMainLooper());
        if (process != null) {
            final long total = length;
            main.post(new Runnable() {
                @Override
                public void run() {
                    process.receiveLength(total);
                }
            });
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        try {
            // Progress is the running total, not the chunk size: a 20,000-byte file read in full
            // chunks reports 8192, 16384, then 20000.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                if (process != null) {
                    final long done = out.size();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            process.receiveProgress(done);
                        }
                    });
                }
            }
        } finally {
            // The stream is closed here even when a read throws, so callers hand ownership of it
            // to this method.
            in.close();
        }
        return out.toByteArray();
    }
}
