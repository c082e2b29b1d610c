package com.ralsadex.library.component.bitmaploader.downloader;

import com.ralsadex.library.component.bitmaploader.core.ImageConfig;

/**
 * Fetches the bytes of a picture for the {@code BitmapLoader}.
 */
public interface Downloader {

    byte[] downloadBitmap(String url, ImageConfig config) throws Exception;
}
