/*
 * Declares the int icon values and model checks that an implementation supplies. The default
 * methods give the manual's other names for the same values, so an implementation writes only the
 * abstract set. Each default forwards to exactly one abstract method, with no logic of its own.
 */
package com.ralsadex.usercare.util;

/**
 * The icons that the user manual shows for the device's model. The providers give each icon; the
 * manual asks for them by what they show, and for the model groups by letter.
 */
public interface DrawableProvider {

    int getHomeScreenAddWidgetIcon();

    int getFirstPixiIcon();

    int getSecondPixiIcon();

    int getSecondMIcon();

    int getSyncGreyIcon();

    int getSyncGreenIcon();

    int getNotifySettingsIcon();

    int getNotifySettingsAltIcon();

    int getNotifyClearIcon();

    int getVoiceSearchIcon();

    int getAllAppsIcon();

    int getRecentAppsIcon();

    int getClearAllIcon();

    int getDeleteIcon();

    int getAddContactIcon();

    int getMenuDoneIcon();

    int getEmailIcon();

    int getShutterIcon();

    int getCameraIcon();

    int getPhoneIcon();

    int getContactsIcon();

    /**
     * These seven checks back isModelA to isModelG.
     */
    boolean isPixi3();

    boolean isPixi4_4();

    boolean isPixi4_5();

    boolean isPop45();

    boolean isShine();

    boolean isIdol4();

    boolean isIdol4s();

    /**
     * Dialer and search reuse the phone and voice-search icons.
     */
    default int getDialerIcon() {
        return getPhoneIcon();
    }

    default int getSearchIcon() {
        return getVoiceSearchIcon();
    }

    /**
     * The three numbered home-screen images map to the first Pixi, second Pixi and second M icons;
     * the unnumbered one is the add-widget icon.
     */
    default int getHomeScreenImage() {
        return getHomeScreenAddWidgetIcon();
    }

    default int getHomeScreenImage1() {
        return getFirstPixiIcon();
    }

    default int getHomeScreenImage2() {
        return getSecondPixiIcon();
    }

    default int getHomeScreenImage3() {
        return getSecondMIcon();
    }

    default int getSyncIcon1() {
        return getSyncGreyIcon();
    }

    default int getSyncIcon2() {
        return getSyncGreenIcon();
    }

    /**
     * Camera gallery shows the shutter icon, while getGalleryIcon below returns the delete icon.
     */
    default int getCameraGalleryIcon() {
        return getShutterIcon();
    }

    default int getContactsIcon1() {
        return getAddContactIcon();
    }

    default int getContactsIcon2() {
        return getMenuDoneIcon();
    }

    default int getApplicationIcon1() {
        return getAllAppsIcon();
    }

    default int getApplicationIcon2() {
        return getRecentAppsIcon();
    }

    default int getApplicationIcon3() {
        return getClearAllIcon();
    }

    /**
     * Settings, quick setting and status bar map to the notification settings, alternate settings
     * and clear icons.
     */
    default int getSettingsIcon() {
        return getNotifySettingsIcon();
    }

    default int getQuickSettingIcon() {
        return getNotifySettingsAltIcon();
    }

    default int getStatusBarIcon() {
        return getNotifyClearIcon();
    }

    default int getGalleryIcon() {
        return getDeleteIcon();
    }

    /**
     * Letters follow declaration order, except that isModelB is isPixi4_4 and isModelG is
     * isPixi4_5, with isPop45 taking C.
     */
    default boolean isModelA() {
        return isPixi3();
    }

    default boolean isModelB() {
        return isPixi4_4();
    }

    default boolean isModelC() {
        return isPop45();
    }

    default boolean isModelD() {
        return isShine();
    }

    default boolean isModelE() {
        return isIdol4();
    }

    default boolean isModelF() {
        return isIdol4s();
    }

    default boolean isModelG() {
        return isPixi4_5();
    }
}
