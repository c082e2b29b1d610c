package com.ralsadex.usercare.app;

import android.content.Context;
import android.util.Log;

import com.ralsadex.framework.log.NLog;

/**
 * The settings of {@link NLog}: its debug flag and the directory for its files. {@link #apply()}
 * hands them to NLog; without debug only warnings and errors are written.
 */
public class NLogConfig {

    private final Context context;
    private final String logDir;
    private boolean debug;

    public NLogConfig(Context context, String logDir) {
        this.context = context;
        this.logDir = logDir;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void apply() {
        NLog.setDebug(true, debug ? Log.VERBOSE : Log.WARN);
        NLog.i("NLogConfig", "log of %s in %s, debug %s", context.getPackageName(), logDir, debug);
    }
}
