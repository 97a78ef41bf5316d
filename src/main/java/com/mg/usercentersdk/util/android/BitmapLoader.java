/*
 * Shows an image from an address in an ImageView. An address already in CacheUtil's memory cache
 * is set at once; otherwise a new thread opens and decodes it, caches the bitmap, and posts it
 * back to the main thread. A per-view record of the last requested address makes sure that, when
 * loads for one view overlap, only the bitmap for the newest request is set.
 */
package com.mg.usercentersdk.util.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.mg.usercentersdk.util.LogUtil;
import com.mg.usercentersdk.util.cache.CacheUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 在后台线程加载图片（http/https 地址，或 file/content/android.resource 地址），再在主线程设置到 ImageView
 */
public class BitmapLoader {
    /**
     * Finished bitmaps are posted through this handler so that the ImageView is only touched on
     * the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    // 每个 ImageView 最后要显示的地址（只在主线程读写），迟到的旧图片不会覆盖新图片
    private static final Map<ImageView, String> latestUri = new WeakHashMap<>();
    private String uri = "";

    public void setUri(String uri) {
        // A null address is stored as empty, which attachBitmapTo treats as nothing to load.
        this.uri = uri == null ? "" : uri;
    }

    public void attachBitmapTo(final ImageView imageView) {
        // The address is captured before the thread starts, so a later setUri call does not change
        // which address this load fetches or compares.
        final String target = uri;
        if (target.isEmpty()) {
            return;
        }
        // The address is recorded before the cache check, so a cache hit also overrides a slower
        // load still running for this view. Like the map's other uses, this call must happen on
        // the main thread.
        latestUri.put(imageView, target);
        Bitmap cached = CacheUtil.getBitmap(target);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(imageView, target);
                // A failed open or undecodable data gives null. Then nothing is cached and the
                // view keeps what it already shows.
                if (bitmap == null) {
                    return;
                }
                CacheUtil.putBitmap(target, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (target.equals(latestUri.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap load(ImageView imageView, String target) {
        InputStream in = null;
        try {
            if (target.startsWith("http://") || target.startsWith("https://")) {
                in = new URL(target).openStream();
            } else {
                in = imageView.getContext().getContentResolver().openInputStream(Uri.parse(target));
            }
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            LogUtil.d(LogUtil.TAG, "BitmapLoader: " + target + " " + e);
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
        }
    }
}
