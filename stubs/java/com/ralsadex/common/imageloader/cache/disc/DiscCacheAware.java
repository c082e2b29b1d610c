/*
 * The image loader under the maker's package names, handing on to Universal Image Loader 1.9.1
 * (com.nostra13.universalimageloader), which does the work.
 */
package com.ralsadex.common.imageloader.cache.disc;

/**
 * A disc cache of downloaded images.
 */
public interface DiscCacheAware extends com.nostra13.universalimageloader.cache.disc.DiscCacheAware {
}
