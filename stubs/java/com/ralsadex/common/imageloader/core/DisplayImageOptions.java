/*
 * The image loader under the maker's package names, handing on to Universal Image Loader 1.9.1
 * (com.nostra13.universalimageloader), which does the work.
 */
package com.ralsadex.common.imageloader.core;

import android.graphics.Bitmap;

import com.ralsadex.common.imageloader.core.assist.ImageScaleType;

/**
 * How loaded images are decoded, cached and shown.
 */
public class DisplayImageOptions {

    final com.nostra13.universalimageloader.core.DisplayImageOptions options;

    private DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
        this.options = options;
    }

    /**
     * This builder offers only four of the settings of Universal Image Loader's
     * DisplayImageOptions.Builder, which has many more, such as placeholder images; each is passed
     * straight on.
     */
    public static class Builder {

        private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

        public Builder bitmapConfig(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        public Builder cacheInMemory(boolean cache) {
            builder.cacheInMemory(cache);
            return this;
        }

        public Builder cacheOnDisc(boolean cache) {
            builder.cacheOnDisc(cache);
            return this;
        }

        public Builder imageScaleType(ImageScaleType type) {
            builder.imageScaleType(type.toUil());
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(builder.build());
        }
    }
}
