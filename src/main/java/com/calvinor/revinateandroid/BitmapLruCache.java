/*
 * Keeps decoded bitmaps in memory, keyed by request URL, so Volley's ImageLoader can reuse them.
 * One shared instance is created lazily, and both the limit and each entry's cost are counted in
 * kilobytes, so eviction compares like units.
 */
package com.calvinor.revinateandroid;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Process-wide in-memory bitmap cache for Volley's ImageLoader, sized in KB to an eighth of the heap.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    private static BitmapLruCache sInstance;

    private BitmapLruCache(int maxSizeKb) {
        super(maxSizeKb);
    }

    public static synchronized BitmapLruCache getInstance() {
        if (sInstance == null) {
            // maxMemory is in bytes, so dividing by 1024 and then by 8 gives the budget in KB: a
            // 256 MB heap is 262144 KB, which gives 32768 KB.
            sInstance = new BitmapLruCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        }
        return sInstance;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // This must use the same unit as the constructor's limit; integer division means a bitmap
        // under 1024 bytes costs 0.
        return value.getByteCount() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
