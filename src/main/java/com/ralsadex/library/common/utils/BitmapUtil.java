package com.ralsadex.library.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralsadex.library.common.context.GlobalContext;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap conversions.
 */
public class BitmapUtil {

    /**
     * @return the bitmap as PNG bytes
     */
    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * @return the drawable resource decoded as a bitmap
     */
    public static Bitmap getFromDrawableAsBitmap(int resId) {
        return BitmapFactory.decodeResource(GlobalContext.getInstance().getResources(), resId);
    }

    /**
     * @return the bitmap scaled to the width, keeping its aspect ratio
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width) {
        int height = Math.round((float) bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
