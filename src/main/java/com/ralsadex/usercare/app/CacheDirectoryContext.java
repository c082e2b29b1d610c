/*
 * Directory context that uses the given root path exactly as passed and declares a single cache
 * directory. That directory is marked for caching with a one-day expiry of 86400000 ms. The root
 * path is logged after the base class has initialised it.
 */
package com.ralsadex.usercare.app;

import android.util.Log;

import com.ralsadex.base.utils.DirType;
import com.ralsadex.framework.fs.Directory;
import com.ralsadex.framework.fs.DirectroyContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CacheDirectoryContext extends DirectroyContext {

    public CacheDirectoryContext(String rootPath) {
        super();
        initContext(rootPath);
    }

    @Override
    public void initContext(String rootPath) {
        super.initContext(rootPath);
        Log.d("SdCardTAG", "mkdir test directory is : " + rootPath);
    }

    @Override
    protected Collection<Directory> initDirectories() {
        List<Directory> children = new ArrayList<Directory>();
        Directory dir = null;

        dir = createDirectory(DirType.cache);
        children.add(dir);

        return children;
    }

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
