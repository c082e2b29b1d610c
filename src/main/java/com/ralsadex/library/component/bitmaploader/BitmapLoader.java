/*
 * Each display call first checks the memory cache and shows a hit at once. Otherwise it shows the
 * loading picture, records a Load for the view and runs it on a three-thread pool. The Load gets
 * bytes through fetch (disk file, then the downloader or HTTP), decodes them to the config's
 * limits, caches the bitmap and posts the outcome to the main thread. The shared loads list,
 * guarded by its own lock, decides which results still count. Only a Load still in it may touch
 * its view, so a newer call for the same view, or cancelPotentialTask, drops older results.
 */
package com.ralsadex.library.component.bitmaploader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.common.context.GlobalContext;
import com.ralsadex.library.common.utils.FileUtility;
import com.ralsadex.library.common.utils.KeyGenerator;
import com.ralsadex.library.component.bitmaploader.core.BitmapDecoder;
import com.ralsadex.library.component.bitmaploader.core.BitmapOwner;
import com.ralsadex.library.component.bitmaploader.core.ImageConfig;
import com.ralsadex.library.component.bitmaploader.downloader.Downloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads pictures into ImageViews off the main thread: from the memory cache, else from the disk
 * cache, else through the config's downloader (HTTP when it names none). Decoded pictures are kept
 * in memory, downloaded bytes on disk. A picture is shown only while its owner can display.
 */
public class BitmapLoader {

    private static final String TAG = "BitmapLoader";

    private static BitmapLoader instance;

    /**
     * Three workers, so at most three fetches and decodes run at once; later loads wait in the
     * pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * The limit is in bytes because sizeOf returns each bitmap's byte count: 8 * 1024 * 1024 =
     * 8,388,608, so about two 1000x1000 ARGB_8888 pictures (4,000,000 bytes each) fit before the
     * least recently used is evicted.
     */
    private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * Pending loads in start order; touched only under its own lock, from display, the cancel
     * calls and the main-thread result step.
     */
    private final List<Load> loads = new ArrayList<Load>();

    public static synchronized BitmapLoader getInstance() {
        if (instance == null) {
            instance = new BitmapLoader();
        }
        return instance;
    }

    /**
     * Size and id are part of the key because one url decoded for different limits gives different
     * bitmaps; for example url a.png, id "" and limits 200x100 give "a.png||200x100".
     */
    private static String memoryKey(String url, ImageConfig config) {
        return url + "|" + config.getId() + "|" + config.getMaxWidth() + "x" + config.getMaxHeight();
    }

    public Bitmap getBitmapFromMemory(String url, ImageConfig config) {
        return memory.get(memoryKey(url, config));
    }

    /**
     * @return the file that holds (or will hold) the downloaded bytes of url
     */
    public File getCacheFile(String url) {
        // Named only by the MD5 of the url, so every ImageConfig of one url shares this file of
        // raw bytes.
        return new File(GlobalContext.getInstance().getCacheDir(), KeyGenerator.generateMD5(url));
    }

    public void display(BitmapOwner owner, String url, ImageView view, ImageConfig config) {
        if (config == null) {
            config = new ImageConfig();
        }
        Bitmap cached = getBitmapFromMemory(url, config);
        if (cached != null) {
            synchronized (loads) {
                // Even on a hit, earlier loads for this view are cancelled, or one of them could
                // finish later and overwrite the picture just set.
                cancelLoadsOf(view);
            }
            view.setImageBitmap(cached);
            return;
        }
        if (config.getLoadingBitmapRes() != 0) {
            view.setImageResource(config.getLoadingBitmapRes());
        }
        final Load load = new Load(owner, url, view, config);
        synchronized (loads) {
            // Only the newest request per view stays pending; cancelLoadsOf compares view
            // identity, not equals.
            cancelLoadsOf(view);
            loads.add(load);
        }
        load.future = executor.submit(load);
    }

    /** Cancels and forgets the pending loads for the view; the caller holds the loads lock. */
    private void cancelLoadsOf(ImageView view) {
        for (Iterator<Load> it = loads.iterator(); it.hasNext(); ) {
            Load other = it.next();
            if (other.view == view) {
                // cancel(true) interrupts a running worker; a result already posted is still
                // dropped, because the main-thread step finds the load gone from the list.
                other.future.cancel(true);
                it.remove();
            }
        }
    }

    /**
     * Cancels the pending loads of the owner.
     */
    public void cancelPotentialTask(BitmapOwner owner) {
        synchronized (loads) {
            for (Iterator<Load> it = loads.iterator(); it.hasNext(); ) {
                Load load = it.next();
                if (load.owner == owner) {
                    load.future.cancel(true);
                    it.remove();
                }
            }
        }
    }

    private byte[] fetch(String url, ImageConfig config) throws Exception {
        File file = getCacheFile(url);
        // A cached file is returned without any downloader or network call.
        if (file.exists()) {
            return FileUtility.readAll(new FileInputStream(file));
        }
        byte[] data;
        Class<? extends Downloader> cls = config.getDownloaderClass();
        if (cls != null) {
            // A new downloader is created by reflection on each fetch, so the class needs an
            // accessible no-argument constructor.
            data = cls.newInstance().downloadBitmap(url, config);
        } else {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                data = FileUtility.readAll(conn.getInputStream());
            } finally {
                conn.disconnect();
            }
        }
        // The bytes go to a temp file in the same directory and are then renamed, so the name
        // checked by file.exists() never points at a partly written file; the delete in finally
        // removes the temp file when the rename did not happen.
        File tmp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
        try {
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(data);
            }
            tmp.renameTo(file);
        } finally {
            tmp.delete();
        }
        return data;
    }

    private final class Load implements Runnable {
        final BitmapOwner owner;
        final String url;
        final ImageView view;
        final ImageConfig config;
        volatile Future<?> future;

        Load(BitmapOwner owner, String url, ImageView view, ImageConfig config) {
            this.owner = owner;
            this.url = url;
            this.view = view;
            this.config = config;
        }

        @Override
        public void run() {
            // Every listener call and view change is posted to the main looper; this worker thread
            // only fetches and decodes.
            final Handler main = new Handler(Looper.getMainLooper());
            if (config.getProgress() != null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        config.getProgress().prepareDownload(url);
                    }
                });
            }
            Bitmap bitmap = null;
            byte[] data = null;
            Exception error = null;
            try {
                data = fetch(url, config);
                bitmap = BitmapDecoder.decodeSampledBitmapFromByte(data, config.getMaxWidth(), config.getMaxHeight());
                if (bitmap != null) {
                    // Only successful decodes are cached in memory, so after a failure the next
                    // display tries again, reusing the disk bytes if they were written.
                    memory.put(memoryKey(url, config), bitmap);
                }
            } catch (Exception e) {
                NLog.w(TAG, "load of %s failed: %s", url, e);
                error = e;
            }
            final Bitmap result = bitmap;
            final byte[] bytes = data;
            final Exception failure = error;
            main.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (loads) {
                        // A false remove means this load was cancelled or replaced for its view
                        // meanwhile, so the result is ignored; removing here also ends its pending
                        // state.
                        if (!loads.remove(Load.this)) {
                            return;
                        }
                    }
                    // A null owner is not asked, so its views always receive the result.
                    if (owner != null && !owner.canDisplay()) {
                        return;
                    }
                    if (result != null) {
                        view.setImageBitmap(result);
                    } else if (config.getLoadfaildBitmapRes() != 0) {
                        view.setImageResource(config.getLoadfaildBitmapRes());
                    }
                    if (config.getProgress() != null) {
                        if (failure == null) {
                            config.getProgress().finishedDownload(bytes);
                        } else {
                            config.getProgress().downloadFailed(failure);
                        }
                    }
                }
            });
        }
    }
}
