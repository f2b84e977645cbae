/*
 * Keeps decoded bitmaps in memory for Volley's ImageLoader, keyed by the loader's cache key, and
 * evicts the least recently used entries once their total size passes ten megabytes.
 */
package com.alvobex.network.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/***
 *  快取圖片
 */
public final class BitmapCache implements ImageLoader.ImageCache {
	
    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(10 * 1024 * 1024) {
        @Override
        protected final int sizeOf(String key, Bitmap value) {
            Bitmap bitmap = value;
            // Size is counted in bytes to match the 10 * 1024 * 1024 limit; a 100x100 ARGB_8888
            // bitmap has 400 row bytes, so it counts as 40000.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    };

    @Override
    public final Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    @Override
    public final void putBitmap(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }
}
