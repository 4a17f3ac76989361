package com.android.base.remote;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.base.helper.BitmapHelper;
import com.android.volley.toolbox.ImageLoader;

/**
 * <p>
 * make bitmap handler of lru cache.
 */

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Entries are weighed in bytes, e.g. a 100x100 ARGB_8888 bitmap: 400 row bytes * 100 =
        // 40000.
        return bitmapSize(key, value);
    }

    public BitmapLruCache() {
        // Capacity 10 * 1024 * 1024 = 10485760 bytes.
        super(10 * 1024 * 1024);
    }

    protected int bitmapSize(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String key) {
        // The ImageLoader interface always uses size 0x0, e.g. key "img" is stored as "img0x0".
        return getBitmap(key, 0, 0);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        putBitmap(key, bitmap, 0, 0);
    }

    public Bitmap getBitmap(String key, int width, int height) {
        return get(cacheKey(key, width, height));
    }

    public Bitmap putBitmap(String key, Bitmap bitmap, int width, int height) {
        // Stores the resized bitmap, not the one passed in.
        return put(cacheKey(key, width, height), BitmapHelper.resize(bitmap, width, height));
    }

    private String cacheKey(String key, int width, int height) {
        return key + width + "x" + height;
    }
}
