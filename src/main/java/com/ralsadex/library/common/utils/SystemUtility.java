package com.ralsadex.library.common.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ralsadex.library.common.context.GlobalContext;

import java.io.File;

/**
 * Resources, display metrics and small system actions reached through the application context,
 * so that callers without a Context (worker threads among them) can use them.
 */
public class SystemUtility {

    public static String getString(int resId) {
        return GlobalContext.getInstance().getString(resId);
    }

    public static int getColor(int resId) {
        return GlobalContext.getInstance().getResources().getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return GlobalContext.getInstance().getResources().getDrawable(resId);
    }

    public static int getScreenWidth() {
        return GlobalContext.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return GlobalContext.getInstance().getResources().getDisplayMetrics().heightPixels;
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) GlobalContext.getInstance()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Asks the media scanner to index a picture that was just written.
     */
    public static void scanPhoto(File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
        GlobalContext.getInstance().sendBroadcast(intent);
    }

    /**
     * Dispatches a touch down then up at (x, y) on the view, as a tap there would.
     */
    public static void setSimulateClick(View view, float x, float y) {
        long downTime = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(downTime, downTime + 100, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}
