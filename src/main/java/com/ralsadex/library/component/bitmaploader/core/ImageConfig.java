package com.ralsadex.library.component.bitmaploader.core;

import com.ralsadex.library.component.bitmaploader.downloader.DownloadProcess;
import com.ralsadex.library.component.bitmaploader.downloader.Downloader;

/**
 * How one picture is loaded: its size limits, the pictures shown while loading and on failure, the
 * downloader that fetches it and a listener of the download's progress.
 */
public class ImageConfig {

    private String id = "";
    private int maxWidth;
    private int maxHeight;
    private int loadingBitmapRes;
    private int loadfaildBitmapRes;
    private Class<? extends Downloader> downloaderClass;
    private DownloadProcess progress;

    public String getId() {
        return id;
    }

    /**
     * @param id a name of the picture's use, part of its memory-cache key
     */
    public void setId(String id) {
        this.id = id;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public int getLoadingBitmapRes() {
        return loadingBitmapRes;
    }

    public void setLoadingBitmapRes(int loadingBitmapRes) {
        this.loadingBitmapRes = loadingBitmapRes;
    }

    public int getLoadfaildBitmapRes() {
        return loadfaildBitmapRes;
    }

    public void setLoadfaildBitmapRes(int loadfaildBitmapRes) {
        this.loadfaildBitmapRes = loadfaildBitmapRes;
    }

    public Class<? extends Downloader> getDownloaderClass() {
        return downloaderClass;
    }

    public void setDownloaderClass(Class<? extends Downloader> downloaderClass) {
        this.downloaderClass = downloaderClass;
    }

    public DownloadProcess getProgress() {
        return progress;
    }

    public void setProgress(DownloadProcess progress) {
        this.progress = progress;
    }
}
