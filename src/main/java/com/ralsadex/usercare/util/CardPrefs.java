/*
 * Keeps three card-related strings (purchase date, bound email and user name) in app preferences
 * through PrefsUtils, each under its own fixed key. Each getter passes an empty string as the
 * default for a missing key, and a value saved by one setter is read back only by the getter using
 * the same key.
 */
package com.ralsadex.usercare.util;

import android.content.Context;

import com.ralsadex.framework.util.PrefsUtils;

/**
 * Stores the card's purchase date, bound email and user name in preferences.
 */
public class CardPrefs {
    public static String getPurchaseDate(Context context) {
        return PrefsUtils.loadPrefString(context, "card_purchase_date", "");
    }

    public static void savePurchaseDate(Context context, String date) {
        PrefsUtils.savePrefString(context, "card_purchase_date", date);
    }

    public static String getBindEmail(Context context) {
        return PrefsUtils.loadPrefString(context, "card_bind_email", "");
    }

    public static void saveBindEmail(Context context, String email) {
        PrefsUtils.savePrefString(context, "card_bind_email", email);
    }

    public static String getUserName(Context context) {
        return PrefsUtils.loadPrefString(context, "card_user_name", "");
    }

    public static void saveUserName(Context context, String userName) {
        PrefsUtils.savePrefString(context, "card_user_name", userName);
    }

}
