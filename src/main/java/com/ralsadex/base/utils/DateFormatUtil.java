package com.ralsadex.base.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts: the stored form "yyyy-MM-dd HH:mm:ss", and dates shown in the user's format.
 */
public class DateFormatUtil {

    private static final String STORED_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * Parses date with pattern and formats it in the user's date format.
     *
     * @return the formatted date, or date itself when it does not parse
     */
    public static String formatDate(Context context, String date, String pattern) {
        try {
            Date d = new SimpleDateFormat(pattern, Locale.US).parse(date);
            return DateFormat.getDateFormat(context).format(d);
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    /**
     * @return the current time in the stored form
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat(STORED_PATTERN, Locale.US).format(new Date());
    }

    /**
     * @return the whole days from last to cur, both in the stored form; 0 when either does not parse
     */
    public static long getDaysBetween(String cur, String last) {
        SimpleDateFormat f = new SimpleDateFormat(STORED_PATTERN, Locale.US);
        try {
            return (f.parse(cur).getTime() - f.parse(last).getTime()) / DAY_MS;
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * @return the time in milliseconds in the stored form
     */
    public static String format(long millis) {
        return new SimpleDateFormat(STORED_PATTERN, Locale.US).format(new Date(millis));
    }
}
