/*
 * The image loader under the maker's package names, handing on to Universal Image Loader 1.9.1
 * (com.nostra13.universalimageloader), which does the work.
 */
package com.ralsadex.common.imageloader.cache.disc.impl;

import com.ralsadex.common.imageloader.cache.disc.DiscCacheAware;

import java.io.File;

/**
 * A disc cache in a directory that deletes its oldest files past a total size.
 */
public class TotalSizeLimitedDiscCache extends com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache
        implements DiscCacheAware {

    public TotalSizeLimitedDiscCache(File cacheDir, int maxCacheSize) {
        super(cacheDir, maxCacheSize);
    }
}
