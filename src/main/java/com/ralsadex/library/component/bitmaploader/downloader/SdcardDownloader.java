/*
 * Treats the url as a file path and reads that file, passing its length so the progress listener
 * gets the total size.
 */
package com.ralsadex.library.component.bitmaploader.downloader;

import com.ralsadex.library.component.bitmaploader.core.ImageConfig;

import java.io.File;
import java.io.FileInputStream;

/**
 * Reads a picture from a file path.
 */
public class SdcardDownloader extends StreamDownloader {

    @Override
    public byte[] downloadBitmap(String url, ImageConfig config) throws Exception {
        File file = new File(url);
        return read(new FileInputStream(file), file.length(), config);
    }
}
