/*
 * Works out where the app keeps its files and which subdirectories the framework's directory
 * context should create there. The root is placed under shared external storage only on devices
 * older than Android M that have that storage mounted. In every other case it goes under the app's
 * internal files directory. initDirectories then returns seven directory entries, and only the
 * cache entry is given an expiry.
 */
package com.ralsadex.usercare.app;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.ralsadex.base.utils.DirType;
import com.ralsadex.framework.fs.Directory;
import com.ralsadex.framework.fs.DirectroyContext;
import com.ralsadex.usercare.util.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AppDirectoryContext extends DirectroyContext {

    Context context;

    public AppDirectoryContext(Context context, String rootPath) {
        super();

        // The context is stored before initContext runs because the internal-storage branch reads
        // it through context.getFilesDir().
        this.context = context;
        initContext(rootPath);
    }

    @Override
    public void initContext(String rootPath) {

        // Example with rootPath "UserCare": on API 22 with the card mounted the root becomes the
        // external storage path plus "/UserCare", and on API 23 or later it becomes the internal
        // files path plus "/UserCare". An unmounted card also falls through to the internal case.
        if (DeviceUtils.getSdkVersion() < Build.VERSION_CODES.M && Environment.getExternalStorageState()
                .equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator
                    + rootPath;

            super.initContext(rootPath);

        } else {
            File internalFileDir = context.getFilesDir();
            rootPath = internalFileDir.getAbsolutePath() + File.separator + rootPath;
            super.initContext(rootPath);
        }
    }

    @Override
    protected Collection<Directory> initDirectories() {
        List<Directory> children = new ArrayList<Directory>();
        Directory dir = null;

        dir = createDirectory(DirType.log);
        children.add(dir);

        dir = createDirectory(DirType.image);
        children.add(dir);

        dir = createDirectory(DirType.crash);
        children.add(dir);

        dir = createDirectory(DirType.app);
        children.add(dir);

        dir = createDirectory(DirType.cache);
        children.add(dir);

        dir = createDirectory(DirType.splash);
        children.add(dir);

        dir = createDirectory(DirType.properties);
        children.add(dir);

        return children;
    }

    /**
     * The directory name comes from dt.toString() and its type from dt.getIndex(). Only
     * DirType.cache is marked for caching, with 86400000 ms (24 × 3600 × 1000) as its expiry time.
     */
    private Directory createDirectory(DirType dt) {
        Directory dir = new Directory(dt.toString(), null);

        dir.setType(dt.getIndex());
        if (dt.equals(DirType.cache)) {
            dir.setForCache(true);
            // one day
            dir.setExpiredTime(86400000L);
        }

        return dir;
    }
}
