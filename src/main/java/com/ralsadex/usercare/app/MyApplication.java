/*
 * Application start-up: on Android O and later it first registers broadcast receivers in code,
 * then calls AppEnvironment.init. Logging, the network sensor, the image loader and Picasso are
 * set up only if that init succeeds and at least 10 MB of storage is free, and isInitSuccess
 * records the outcome. The camera-pixel table and the main-thread handler are set up in both
 * cases. Order matters: the image loader's disk cache uses AppEnvironment's image directory, and
 * Picasso needs mCustomDownloader to exist already.
 */
package com.ralsadex.usercare.app;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gcm.GCMBroadcastReceiver;
import com.google.android.gcm.GCMConstants;
import com.google.android.gcmn.RegistrationIntentService;
import com.squareup.picasso.Picasso;
import com.ralsadex.base.utils.DirType;
import com.ralsadex.common.imageloader.cache.disc.DiscCacheAware;
import com.ralsadex.common.imageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.ralsadex.common.imageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.ralsadex.common.imageloader.core.ImageLoader;
import com.ralsadex.common.imageloader.core.ImageLoaderConfiguration;
import com.ralsadex.common.imageloader.core.assist.QueueProcessingType;
import com.ralsadex.framework.fs.DirectoryManager;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.library.common.context.GlobalContext;
import com.ralsadex.library.common.utils.Logger;
import com.ralsadex.usercare.business.menu.bean.LocalMenuBean;
import com.ralsadex.usercare.receiver.APKDownloadReceiver;
import com.ralsadex.usercare.receiver.EcardActivationgReceiver;
import com.ralsadex.usercare.receiver.EcardNotifyReceiver;
import com.ralsadex.usercare.receiver.MyPushAlarmReciver;
import com.ralsadex.usercare.receiver.NPSAnswerUploadReceiver;
import com.ralsadex.usercare.receiver.NPSNotificationReceiver;
import com.ralsadex.usercare.receiver.SimStateChangedReceiver;
import com.ralsadex.usercare.util.OkHttpDownloader;
import com.ralsadex.usercare.util.DeviceUtils;
import com.ralsadex.usercare.util.PermissionStorageUtils;
import com.ralsadex.usercare.util.ServiceStarter;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MyApplication extends GlobalContext {
    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes of free storage are required for full initialisation.
     */
    private static final long MIN_STORAGE_SPACE = 10 * 1024 * 1024;

    private static final String GC_ROOT_FOLDER = "UserCare";
    /**
     * Set by initNlog, so it stays null when initialisation fails.
     */
    public static DirectoryManager dm = null;

    private static MyApplication mInstance;

    public static boolean isInitSuccess = false;

    /**
     * Maps "width*height" resolution keys to display labels. It is static and filled on every
     * onCreate.
     */
    public static HashMap<String, String> mCameraPixelsMap = new HashMap<>();

    public OkHttpDownloader mCustomDownloader;

    public static List<LocalMenuBean> mLocalMenubean;

    private Handler mMainThreadHandler;

    @Override
    public void onCreate() {
        Log.d("Alex", "Application  onCreate begin: " + System.currentTimeMillis());
        super.onCreate();
        mInstance = this;

        // Receivers are registered before the environment check, so they are active even when
        // isInitSuccess ends up false.
        registerAllReceiversForAndroidO();

        // App environment and free storage must be available before the other managers are set up
        if (AppEnvironment.init(getApplicationContext(), false)
                && PermissionStorageUtils.getAvailableStorageBytes() >= MIN_STORAGE_SPACE) {
            isInitSuccess = true;

            initNlog();

            // Init network sensor
            NetworkHelper.sharedHelper().registerNetworkSensor(getApplicationContext());

            initImageLoader();

            // Must exist before initPicasso, which passes it to the Picasso builder.
            mCustomDownloader = new OkHttpDownloader(getClient());

            // set up the picasso singleton
            initPicasso();
        } else {
            isInitSuccess = false;
        }

        // init camera pixels hashmap
        initCameraPixels();

        // Until this runs, getMainThreadHandler returns null.
        mMainThreadHandler = new Handler(Looper.getMainLooper());
        Log.d("Alex", "Application  onCreate end  : " + System.currentTimeMillis());
    }

    /**
     * Registers the receivers in code on Android O and above.
     */
    private void registerAllReceiversForAndroidO() {
        // Below Android O nothing is registered here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerAPKDownloadReceiver();
            registerNPSNotificationReceiver();
            registerEcardNotifyReceiver();
            registerEcardActivationgReceiver();
            registerNPSAnswerUploadReceiver();
            registerSimStateChangedReceiver();
            registerGCMBroadcastReceiver();
            registerMyPushAlarmReceiver();
        }
    }

    private void registerAPKDownloadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(new APKDownloadReceiver(), intentFilter);
    }

    private void registerNPSNotificationReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralsadex.usercare.NPS_ACTION_NOTIFICATION");
        intentFilter.addAction("com.ralsadex.usercare.ACTION_NPS_NOTIFICATION_CLICK");
        // The NPS receiver also gets the system shutdown broadcast along with its two custom
        // actions.
        intentFilter.addAction("android.intent.action.ACTION_SHUTDOWN");
        registerReceiver(new NPSNotificationReceiver(), intentFilter);
    }

    private void registerEcardNotifyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EcardNotifyReceiver.actionNotification);
        intentFilter.addAction(EcardNotifyReceiver.actionNotificationEvent);
        registerReceiver(new EcardNotifyReceiver(), intentFilter);
    }

    private void registerEcardActivationgReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // This receiver and the NPS upload receiver both listen for connectivity changes, as two
        // separate registrations.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(new EcardActivationgReceiver(), intentFilter);
    }

    private void registerNPSAnswerUploadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(new NPSAnswerUploadReceiver(), intentFilter);
    }

    private void registerSimStateChangedReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
        registerReceiver(new SimStateChangedReceiver(), intentFilter);
    }

    private void registerGCMBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GCMConstants.INTENT_FROM_GCM_MESSAGE);
        intentFilter.addAction(GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        final String permission = "com.google.android.c2dm.permission.SEND";
        // Only senders holding the c2dm SEND permission can deliver broadcasts to this receiver.
        registerReceiver(new GCMBroadcastReceiver(), intentFilter, permission, null);
        // With the receiver in place, push registration starts: GCM's token comes back through
        // it to GCMIntentService.onRegistered, which has it registered with the app's server.
        ServiceStarter.startService(this, new Intent(this, RegistrationIntentService.class));
    }

    private void registerMyPushAlarmReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralsadex.usercare.alrmreciver");
        intentFilter.addAction("com.ralsadex.usercare.alrmreciver.action");
        registerReceiver(new MyPushAlarmReciver(), intentFilter);
    }

    /**
     * Example: key "3264*2448" gives 7,990,272 pixels, which is labelled "8.0 MP". The last two
     * entries use names instead of megapixel counts.
     */
    void initCameraPixels() {
        mCameraPixelsMap.put("4160*3120", "13.0 MP");
        mCameraPixelsMap.put("4096*3072", "12.0 MP");
        mCameraPixelsMap.put("3648*2736", "10.0 MP");
        mCameraPixelsMap.put("3264*2448", "8.0 MP");
        mCameraPixelsMap.put("2560*1920", "5.0 MP");
        mCameraPixelsMap.put("2048*1536", "3.0 MP");
        mCameraPixelsMap.put("1600*1200", "2.0 MP");
        mCameraPixelsMap.put("1280*960", "1.3 MP");
        mCameraPixelsMap.put("1024*768", "1.0 MP");
        mCameraPixelsMap.put("640*480", "VGA");
        mCameraPixelsMap.put("320*240", "QVGA");
    }

    /**
     * Sets a 10 MB LRU memory cache, keeps one size per image in memory, and sets a 100 MB disk
     * cache in the image directory. With LIFO, the newest requests are processed first. This only
     * runs after AppEnvironment.init has succeeded, so getDirFile has a manager to ask.
     */
    void initImageLoader() {
        ImageLoaderConfiguration.Builder icb = new ImageLoaderConfiguration.Builder(this);
        icb.denyCacheImageMultipleSizesInMemory();
        icb.memoryCache(new LRULimitedMemoryCache(10 * 1024 * 1024));
        final DiscCacheAware disk = new TotalSizeLimitedDiscCache(
                AppEnvironment.getDirFile(DirType.image), 100 * 1024 * 1024);

        icb.discCache(disk);
        icb.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(icb.build());
    }

    public static MyApplication getInstance() {
        return mInstance;
    }

    private void initNlog() {
        // Builds a second directory tree under the same "UserCare" root through
        // LogDirectoryContext, and the result of buildAndClean is ignored. NLog's cache directory
        // is the external cache directory, or the internal cache directory when that is null.
        dm = new DirectoryManager(new LogDirectoryContext(this, GC_ROOT_FOLDER));
        dm.buildAndClean();
        File externalCacheDir = this.getExternalCacheDir();
        String defaultCacheDir = (externalCacheDir != null ? externalCacheDir : getCacheDir())
                .getAbsolutePath();
        NLogConfig nlogConfig = new NLogConfig(getApplicationContext(), defaultCacheDir);
        // The debug switches for NLog, its config and Logger are turned on only in debug mode, and
        // apply() comes last so that they take effect.
        if (DeviceUtils.isDebugMode()) {
            NLog.setDebug(true, 2);

            NLog.trace(1, null);
            nlogConfig.setDebug(true);

            Logger.DEBUG = true;
        }
        nlogConfig.apply();
    }

    @Override
    public Handler getMainThreadHandler() {
        return mMainThreadHandler;
    }

    /**
     * Connect, read and write timeouts of 20 s, 15 s and 15 s.
     */
    private OkHttpClient getClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(15, TimeUnit.SECONDS);
        builder.writeTimeout(15, TimeUnit.SECONDS);
        return builder.build();
    }

    private void initPicasso() {
        Picasso.Builder builder = new Picasso.Builder(this);

        // A pool of one thread means Picasso runs one request at a time.
        ExecutorService service = Executors.newFixedThreadPool(1);
        builder.executor(service)
                .downloader(mCustomDownloader)
                .indicatorsEnabled(false)
                .loggingEnabled(false);

        final Picasso picasso = builder.build();

        // Picasso accepts a singleton only once, so this has to run before anything else creates
        // or fetches the default instance.
        Picasso.setSingletonInstance(picasso);
    }
}
