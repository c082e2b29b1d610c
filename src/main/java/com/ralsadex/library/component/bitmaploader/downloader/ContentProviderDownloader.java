/*
 * Opens the URI through the app's content resolver and reads it with StreamDownloader, reporting
 * length -1 because a provider stream gives no size.
 */
package com.ralsadex.library.component.bitmaploader.downloader;

import android.net.Uri;

import com.ralsadex.library.common.context.GlobalContext;
import com.ralsadex.library.component.bitmaploader.core.ImageConfig;

import java.io.InputStream;

/**
 * Reads a picture from a content:// URI.
 */
public class ContentProviderDownloader extends StreamDownloader {

    @Override
    public byte[] downloadBitmap(String url, ImageConfig config) throws Exception {
        InputStream in = GlobalContext.getInstance().getContentResolver().openInputStream(Uri.parse(url));
        // openInputStream can return null, which becomes a FileNotFoundException.
        if (in == null) {
            throw new java.io.FileNotFoundException(url);
        }
        return read(in, -1, config);
    }
}
