package com.ralsadex.library.common.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as stored texts. {@link #formatDate(long, Context)} and {@link #formatStr(String, Context)}
 * share one fixed pattern, so that one inverts the other.
 */
public class DateUtils {

    private static final String PATTERN = "yyyy-MM-dd";

    public static String formatDate(long millis, Context context) {
        return formatDate(millis, PATTERN);
    }

    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * @return the time of a text made by formatDate(long, Context), or 0 when it does not parse
     */
    public static long formatStr(String text, Context context) {
        try {
            return new SimpleDateFormat(PATTERN, Locale.US).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
