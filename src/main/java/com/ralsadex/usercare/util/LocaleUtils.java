package com.ralsadex.usercare.util;

import android.content.res.Resources;

import com.ralsadex.library.common.context.GlobalContext;

import java.util.Locale;

/**
 * The locales the app works in: its own (which the language setting may change) and the device's.
 */
public class LocaleUtils {

    /**
     * @return the locale of the app's resources, or the default one before the app has started
     */
    public static Locale getLocale() {
        GlobalContext app = GlobalContext.getInstance();
        Locale locale = app == null ? null : app.getResources().getConfiguration().locale;
        return locale == null ? Locale.getDefault() : locale;
    }

    /**
     * @return the device's current locale, whatever the app's language setting
     */
    public static Locale getCurrentLocale() {
        return Resources.getSystem().getConfiguration().locale;
    }

    public static Locale getDefaultLocale() {
        return Locale.getDefault();
    }

    /**
     * @return the default locale in the form "lang_COUNTRY" that LanguageManager parses
     */
    public static String getDefaultLocaleCode() {
        return Locale.getDefault().toString();
    }
}
