package com.android.base.helper;

import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public class BitmapHelper {

    /**
     * Scales to width x height; a size of 0 keeps the bitmap as it is.
     */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        if (width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
