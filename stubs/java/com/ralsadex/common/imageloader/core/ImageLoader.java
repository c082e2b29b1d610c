/*
 * The image loader under the maker's package names, handing on to Universal Image Loader 1.9.1
 * (com.nostra13.universalimageloader), which does the work.
 */
package com.ralsadex.common.imageloader.core;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.ralsadex.common.imageloader.core.assist.FailReason;
import com.ralsadex.common.imageloader.core.imageaware.ImageViewAware;
import com.ralsadex.common.imageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads images from URLs into views, with memory and disc caches.
 */
public class ImageLoader {

    /**
     * A wrapper over Universal Image Loader's singleton that offers only init, displayImage onto
     * an ImageViewAware and cancelDisplayTask, where that loader also has loadImage, cache
     * clearing, pause and resume.
     */
    private static final ImageLoader instance = new ImageLoader();

    private final com.nostra13.universalimageloader.core.ImageLoader loader =
            com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    public static ImageLoader getInstance() {
        return instance;
    }

    public void init(ImageLoaderConfiguration configuration) {
        loader.init(configuration.configuration);
    }

    public void displayImage(String uri, ImageViewAware imageAware, DisplayImageOptions options,
                             final SimpleImageLoadingListener listener) {
        loader.displayImage(uri, imageAware, options == null ? null : options.options,
                listener == null ? null : new com.nostra13.universalimageloader.core.assist.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        listener.onLoadingStarted(imageUri, view);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                com.nostra13.universalimageloader.core.assist.FailReason reason) {
                        listener.onLoadingFailed(imageUri, view, new FailReason(reason));
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        listener.onLoadingComplete(imageUri, view, loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        listener.onLoadingCancelled(imageUri, view);
                    }
                });
    }

    public void cancelDisplayTask(ImageView imageView) {
        loader.cancelDisplayTask(imageView);
    }
}
