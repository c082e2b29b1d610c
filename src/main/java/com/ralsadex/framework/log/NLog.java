package com.ralsadex.framework.log;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * The app's logger over android.util.Log. A message is formatted only when arguments are given,
 * because many messages hold a bare '%'. Output is gated by the debug flag and the level set with
 * {@link #setDebug(boolean, int)}.
 */
public final class NLog {

    private static boolean debug = true;
    private static int level = Log.VERBOSE;

    private NLog() {
    }

    /**
     * @param level the lowest android.util.Log priority that is written
     */
    public static void setDebug(boolean debug, int level) {
        NLog.debug = debug;
        NLog.level = level;
    }

    /**
     * Tracing of the log to a file is not kept by this logger; logcat holds every line.
     */
    public static void trace(int mode, String path) {
        d("NLog", "trace mode %d to %s", mode, path);
    }

    public static void v(String tag, String msg, Object... args) {
        log(Log.VERBOSE, tag, msg, args);
    }

    public static void d(String tag, String msg, Object... args) {
        log(Log.DEBUG, tag, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        log(Log.INFO, tag, msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        log(Log.WARN, tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        log(Log.ERROR, tag, msg, args);
    }

    public static void e(String tag, Throwable t) {
        if (enabled(Log.ERROR)) {
            Log.e(tag, String.valueOf(t), t);
        }
    }

    public static void printStackTrace(Throwable t) {
        if (enabled(Log.ERROR)) {
            Log.e("NLog", "", t);
        }
    }

    private static boolean enabled(int priority) {
        return debug && priority >= level;
    }

    private static void log(int priority, String tag, String msg, Object... args) {
        if (!enabled(priority)) {
            return;
        }
        String text = String.valueOf(msg);
        if (args != null && args.length > 0) {
            try {
                text = String.format(text, args);
            } catch (IllegalFormatException e) {
                // keep the message as written
            }
        }
        Log.println(priority, tag, text);
    }
}
