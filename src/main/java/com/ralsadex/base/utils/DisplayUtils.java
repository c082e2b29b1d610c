/*
 * Converts dp values to pixels and sizes drawables to fit the screen, using the display density
 * from the context's resources.
 */
package com.ralsadex.base.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * 手机屏幕相关参数转换工具类
 */
public class DisplayUtils {

    /**
     * dp转px
     */
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2 gives
        // 20.5, which becomes 20.
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    /**
     * 获取drawable资源缩放后的bitmap大小，宽或高小于15的按密度缩放，超过屏幕宽度4/5的等比缩小
     *
     * @param context 上下文
     * @param d  Drawable
     * @return 缩放后的bitmap尺寸
     */
    public static int[] getScaledDrawableSize(Context context, Drawable d) {
        int bitmapDpWidth = d.getIntrinsicWidth();
        int bitmapDpHeight = d.getIntrinsicHeight();

        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();
        float density = displayMetrics.density;
        float maxWidth = (float) (displayMetrics.widthPixels) * (4 / 5.f);

        // If either side is under 15, both sides are multiplied by 0.7 times density here and by
        // density again at the end. For example, 10x20 at density 3 becomes 21x42 here and 63x126
        // in the result.
        if (bitmapDpWidth < 15 || bitmapDpHeight < 15) {
            bitmapDpWidth = (int) ((float) (bitmapDpWidth) * (0.7f * density));
            bitmapDpHeight = (int) ((float) (bitmapDpHeight) * (0.7f * density));
        }

        float bitmapRealWidth = (float) (bitmapDpWidth) * density;
        // Scaling keeps the aspect ratio. For example, 500x300 at density 2 on a 625-pixel-wide
        // screen has a limit of 500 and a real width of 1000, so the ratio is 0.5 and the result
        // is 500x300.
        if (bitmapRealWidth > maxWidth) {
            float ration = maxWidth / bitmapRealWidth;
            bitmapDpWidth = (int) ((float) (bitmapDpWidth) * ration);
            bitmapDpHeight = (int) ((float) (bitmapDpHeight) * ration);
        }
        int[] scaledDrawableSize = new int[2];
        scaledDrawableSize[0] = (int) ((float) (bitmapDpWidth) * density);//width
        scaledDrawableSize[1] = (int) ((float) (bitmapDpHeight) * density); //height
        return scaledDrawableSize;
    }
}
