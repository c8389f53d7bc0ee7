/*
 * Keeps one process-wide LRU cache of decoded asset images, keyed by asset path. A lookup that
 * misses starts the caller's load task, which decodes the image off the main thread and puts it
 * back through put.
 */
package com.mivorio.dev623845.app663346;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * A memory cache of the decoded asset images, an eighth of the app's memory class in size.
 */
public final class BitmapCache {
    private static BitmapCache instance;

    private final LruCache<String, BitmapDrawable> drawables;

    private BitmapCache(int maxBytes) {
        // sizeOf counts each entry in bytes, so the limit given to the constructor is a byte
        // budget.
        drawables = new LruCache<String, BitmapDrawable>(maxBytes) {
            @Override
            protected int sizeOf(String assetPath, BitmapDrawable drawable) {
                return drawable.getBitmap().getByteCount();
            }
        };
    }

    public static synchronized BitmapCache getInstance(Context context) {
        if (instance == null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Example: a memory class of 64 MB gives 64 * 1024 * 1024 / 8 = 8388608 bytes; the
            // first caller's context fixes the size for the process.
            instance = new BitmapCache(am.getMemoryClass() * 1024 * 1024 / 8);
        }
        return instance;
    }

    /**
     * Returns the cached image of the asset, or starts the task that loads it and returns null.
     */
    public BitmapDrawable getDrawable(String assetPath, ImageLoadTask task) {
        BitmapDrawable drawable = drawables.get(assetPath);
        if (drawable == null) {
            // On a miss the caller gets null now and the image only through the task; nothing
            // tracks running tasks, so two misses for one path decode it twice.
            task.execute();
        }
        return drawable;
    }

    void put(String assetPath, BitmapDrawable drawable) {
        drawables.put(assetPath, drawable);
    }
}
