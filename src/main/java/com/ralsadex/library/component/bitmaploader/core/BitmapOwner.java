package com.ralsadex.library.component.bitmaploader.core;

/**
 * The owner of views that bitmaps are loaded into (an activity or a fragment).
 */
public interface BitmapOwner {

    /**
     * @return false once the owner's views may no longer be shown into
     */
    boolean canDisplay();
}
