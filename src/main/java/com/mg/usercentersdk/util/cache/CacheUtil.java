/*
 * Keeps decoded bitmaps in memory, keyed by their address. Until init runs, getBitmap returns null
 * and putBitmap drops the bitmap, so loads still work without caching.
 */
package com.mg.usercentersdk.util.cache;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存（按地址），BitmapLoader 用它避免重复下载
 */
public class CacheUtil {
    private static LruCache<String, Bitmap> bitmapCache;

    /**
     * 缓存大小取可用内存的 1/8
     */
    public static void init(Activity activity) {
        if (bitmapCache == null) {
            // The budget and the sizes are both in kilobytes. With a 256 MB heap the cap is 262144
            // / 8 = 32768 KB, and an 800x600 ARGB_8888 bitmap counts 1920000 / 1024 = 1875 KB.
            int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
            bitmapCache = new LruCache<String, Bitmap>(maxKb) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount() / 1024;
                }
            };
        }
    }

    public static Bitmap getBitmap(String uri) {
        return bitmapCache == null ? null : bitmapCache.get(uri);
    }

    public static void putBitmap(String uri, Bitmap bitmap) {
        if (bitmapCache != null) {
            bitmapCache.put(uri, bitmap);
        }
    }
}
