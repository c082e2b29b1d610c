package com.ralsadex.framework.fs;

import java.util.Collection;

/**
 * One directory of a tree that a {@link DirectroyContext} describes: its name below the root, its
 * type index, and whether it is a cache whose files expire.
 */
public class Directory {

    private final String name;
    private final Collection<Directory> children;
    private int type;
    private boolean forCache;
    private long expiredTime;

    public Directory(String name, Collection<Directory> children) {
        this.name = name;
        this.children = children;
    }

    public String getName() {
        return name;
    }

    public Collection<Directory> getChildren() {
        return children;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isForCache() {
        return forCache;
    }

    public void setForCache(boolean forCache) {
        this.forCache = forCache;
    }

    /**
     * @return the age in milliseconds after which a cached file is deleted
     */
    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }
}
