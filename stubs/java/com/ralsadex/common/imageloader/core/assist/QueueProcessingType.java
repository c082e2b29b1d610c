/*
 * The image loader under the maker's package names, handing on to Universal Image Loader 1.9.1
 * (com.nostra13.universalimageloader), which does the work.
 */
package com.ralsadex.common.imageloader.core.assist;

/**
 * The order in which queued loads run.
 */
public enum QueueProcessingType {
    FIFO, LIFO;

    public com.nostra13.universalimageloader.core.assist.QueueProcessingType toUil() {
        return com.nostra13.universalimageloader.core.assist.QueueProcessingType.valueOf(name());
    }
}
