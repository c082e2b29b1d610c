/*
 * Names the storage directory kinds, each with a 1-based index.
 */
package com.ralsadex.base.utils;

/**
 * Directory types
 */
public enum DirType {
    root, log, image, cache, crash, feedback, userinfo, app, splash, properties, sync;

    public int getIndex() {
        // For example, root gives 1 and sync gives 11.
        return ordinal() + 1;
    }
}
