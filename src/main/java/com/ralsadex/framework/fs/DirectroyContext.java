package com.ralsadex.framework.fs;

import java.util.Collection;

/**
 * Describes a directory tree: a root path and the directories below it. Subclasses set their own
 * fields first and then call {@link #initContext(String)}, so the constructor does not.
 */
public abstract class DirectroyContext {

    private String rootPath;
    private Collection<Directory> directories;

    public DirectroyContext() {
    }

    /**
     * Records the root and fills the children from {@link #initDirectories()}.
     */
    public void initContext(String rootPath) {
        this.rootPath = rootPath;
        this.directories = initDirectories();
    }

    protected abstract Collection<Directory> initDirectories();

    public String getRootPath() {
        return rootPath;
    }

    public Collection<Directory> getDirectories() {
        return directories;
    }
}
