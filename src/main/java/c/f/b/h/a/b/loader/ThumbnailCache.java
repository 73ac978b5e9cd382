/*
 * Holds a process-wide bitmap LruCache for thumbnails, which getInstance creates lazily with
 * double-checked locking and sizes from the device memory class. put and get ignore null keys, and
 * put also ignores null bitmaps.
 */
package c.f.b.h.a.b.loader;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

import app.boot.AppContext;

public class ThumbnailCache {

    public static ThumbnailCache instance;

    public LruCache<String, Bitmap> cache = null;

    public ThumbnailCache(int maxSize) {
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            public int sizeOf(String key, Bitmap value) {
                // Counts bitmap bytes, using getByteCount below API 26 and row bytes times height
                // from API 26 on.
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? value.getByteCount()
                        : value.getRowBytes() * value.getHeight();
            }
        };
    }

    public static ThumbnailCache getInstance() {
        if (null == instance) {
            synchronized (ThumbnailCache.class) {
                if (null == instance) {
                    int memClass = ((ActivityManager) AppContext.app
                            .getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
                    // The memory class is in megabytes, so this takes a sixteenth of it in bytes,
                    // kept within 1 to 16 MB: 128 gives 8 MB, 512 gives 32 MB capped to 16 MB, and
                    // 8 gives 0.5 MB raised to 1 MB.
                    int maxSize = 1024 * 1024 * memClass / 16;
                    if (maxSize > 16 * 1024 * 1024) {
                        maxSize = 16 * 1024 * 1024;
                    }
                    if (maxSize < 1024 * 1024) {
                        maxSize = 1024 * 1024;
                    }
                    instance = new ThumbnailCache(maxSize);
                }
            }
        }
        return instance;
    }

    public void put(String key, Bitmap bitmap) {
        if (null != key && null != bitmap) {
            cache.put(key, bitmap);
        }
    }

    public Bitmap get(String key) {
        if (null == key) {
            return null;
        }
        return cache.get(key);
    }
}
