package com.ralsadex.usercare.app;

import android.os.Environment;

import com.ralsadex.library.component.db.SqliteUtility;
import com.squareup.picasso.Picasso;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app on the host's device (Robolectric). Before MyApplication starts, the device gets what a
 * phone has (mounted external storage with free space), and the state that a process keeps for
 * its life is cleared, since the host starts the app anew for every test in one JVM.
 */
public class HostApplication extends MyApplication {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 4 GiB free in 4 KiB blocks
        ShadowStatFs.registerStats(getExternalCacheDir(), 2 * 1024 * 1024, 1024 * 1024, 1024 * 1024);
        clear(Picasso.class, "singleton");
        clear(AppEnvironment.class, "instance");
        clear(AppEnvironment.class, "subscriberId");
        AppEnvironment.setImei("");
        clear(SqliteUtility.class, "instances");
        // the file provider's roots name the folders of the test that first used it
        clear(android.support.v4.content.FileProvider.class, "sCache");
        if (com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
        }
        super.onCreate();
    }

    /**
     * Empties a static field: a map is cleared, any other value set to null.
     */
    private static void clear(Class<?> owner, String field) {
        try {
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            if (f.get(null) instanceof Map) {
                ((Map<?, ?>) f.get(null)).clear();
            } else {
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
