package com.ralsadex.library.component.bitmaploader.downloader;

/**
 * Listens to a picture's download; every call comes on the main thread.
 */
public abstract class DownloadProcess {

    public abstract void prepareDownload(String url);

    public abstract void receiveLength(long length);

    public abstract void receiveProgress(long progress);

    public abstract void finishedDownload(byte[] data);

    public abstract void downloadFailed(Exception e);
}
