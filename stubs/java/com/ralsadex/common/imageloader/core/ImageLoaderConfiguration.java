/*
 * The image loader under the maker's package names, handing on to Universal Image Loader 1.9.1
 * (com.nostra13.universalimageloader), which does the work.
 */
package com.ralsadex.common.imageloader.core;

import android.content.Context;

import com.ralsadex.common.imageloader.cache.disc.DiscCacheAware;
import com.ralsadex.common.imageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.ralsadex.common.imageloader.core.assist.QueueProcessingType;

/**
 * The loader's caches and queue.
 */
public class ImageLoaderConfiguration {

    final com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration;

    private ImageLoaderConfiguration(com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Only four of Universal Image Loader's configuration settings can be set here; thread pool
     * size, downloader and decoder, among others, keep that library's defaults.
     */
    public static class Builder {

        private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder builder;

        public Builder(Context context) {
            builder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);
        }

        public Builder denyCacheImageMultipleSizesInMemory() {
            builder.denyCacheImageMultipleSizesInMemory();
            return this;
        }

        public Builder memoryCache(LRULimitedMemoryCache cache) {
            builder.memoryCache(cache);
            return this;
        }

        public Builder discCache(DiscCacheAware cache) {
            builder.discCache(cache);
            return this;
        }

        public Builder tasksProcessingOrder(QueueProcessingType type) {
            builder.tasksProcessingOrder(type.toUil());
            return this;
        }

        public ImageLoaderConfiguration build() {
            return new ImageLoaderConfiguration(builder.build());
        }
    }
}
