/*
 * The image loader under the maker's package names, handing on to Universal Image Loader 1.9.1
 * (com.nostra13.universalimageloader), which does the work.
 */
package com.ralsadex.common.imageloader.core.assist;

/**
 * Why a load failed.
 */
public class FailReason {

    private final com.nostra13.universalimageloader.core.assist.FailReason reason;

    public FailReason(com.nostra13.universalimageloader.core.assist.FailReason reason) {
        this.reason = reason;
    }

    public Throwable getCause() {
        return reason == null ? null : reason.getCause();
    }

    @Override
    public String toString() {
        return reason == null ? "unknown" : String.valueOf(reason.getType());
    }
}
