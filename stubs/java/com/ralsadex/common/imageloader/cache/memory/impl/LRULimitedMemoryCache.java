/*
 * The image loader under the maker's package names, handing on to Universal Image Loader 1.9.1
 * (com.nostra13.universalimageloader), which does the work.
 */
package com.ralsadex.common.imageloader.cache.memory.impl;

/**
 * A memory cache of decoded images that drops the least recently used past a size in bytes.
 */
public class LRULimitedMemoryCache extends com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache {

    public LRULimitedMemoryCache(int maxSize) {
        super(maxSize);
    }
}
