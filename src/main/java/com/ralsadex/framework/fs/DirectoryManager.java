package com.ralsadex.framework.fs;

import java.io.File;
import java.util.Collection;

/**
 * Builds the tree of a {@link DirectroyContext} on disk and looks its directories up by type.
 */
public class DirectoryManager {

    private final DirectroyContext context;

    public DirectoryManager(DirectroyContext context) {
        this.context = context;
    }

    /**
     * Creates the root and every directory below it, and deletes the expired files of cache
     * directories.
     *
     * @return false when a directory can't be created
     */
    public boolean buildAndClean() {
        File root = new File(context.getRootPath());
        if (!mkdirs(root)) {
            return false;
        }
        return build(root, context.getDirectories());
    }

    private boolean build(File parent, Collection<Directory> directories) {
        if (directories == null) {
            return true;
        }
        for (Directory dir : directories) {
            File file = new File(parent, dir.getName());
            if (!mkdirs(file)) {
                return false;
            }
            if (dir.isForCache()) {
                clean(file, System.currentTimeMillis() - dir.getExpiredTime());
            }
            if (!build(file, dir.getChildren())) {
                return false;
            }
        }
        return true;
    }

    private static boolean mkdirs(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    private static void clean(File dir, long olderThan) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                clean(f, olderThan);
            } else if (f.lastModified() < olderThan) {
                f.delete();
            }
        }
    }

    /**
     * @return the directory whose type is the given index, or null when the tree has none
     */
    public File getDir(int type) {
        return find(new File(context.getRootPath()), context.getDirectories(), type);
    }

    private File find(File parent, Collection<Directory> directories, int type) {
        if (directories == null) {
            return null;
        }
        for (Directory dir : directories) {
            File file = new File(parent, dir.getName());
            if (dir.getType() == type) {
                return file;
            }
            File found = find(file, dir.getChildren(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
