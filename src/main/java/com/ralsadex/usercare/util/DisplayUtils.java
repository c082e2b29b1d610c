/*
 * Measures the screen through the activity's default display, logs its raw metrics, and reports
 * the shorter screen side in density-independent pixels.
 */
package com.ralsadex.usercare.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

public class DisplayUtils {
    /**
     * 获取屏幕的最小边（单位：dp）
     */
    public static int getScreenWidthDp(Activity activity) {
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);

        int wp = metric.widthPixels;     // 屏幕宽度（像素）
        int hp = metric.heightPixels;    // 屏幕高度（像素）
        float density  = metric.density;      // 屏幕密度
        int densityDpi = metric.densityDpi;  // 屏幕密度DPI

        float scaledDensity = metric.scaledDensity;
        float xdpi = metric.xdpi;
        float ydpi = metric.ydpi;

        Log.i("DisplayUtils", "widthPixels:"+wp+"\nheightPixels:"+hp
                +"\ndensity:"+density+"\ndensityDpi:"+densityDpi
                +"\nscaledDensity:"+scaledDensity+"\nxdpi:"
                +xdpi+"\nydpi:"+ydpi);
        // Dividing pixels by density gives dp, and the int cast truncates; e.g. 1080×1920 at
        // density 3.0 gives 1080 / 3.0 = 360.
        return (int) (Math.min(wp, hp) / density);
    }
}
