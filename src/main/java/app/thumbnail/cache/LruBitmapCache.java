/*
 * Holds decoded bitmaps in one process-wide LRU map keyed by path string, with a byte budget
 * derived from the app's memory class. Lookups and inserts swallow any exception or error, so a
 * failure looks like a miss to the caller.
 */
package app.thumbnail.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import app.boot.AppContext;

public class LruBitmapCache {

    public static LruBitmapCache instance;
    public LruCache<String, Bitmap> lruCache;

    public LruBitmapCache(int maxSize) {
        lruCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            public int sizeOf(String key, Bitmap value) {
                // Sizing entries by allocated bytes makes maxSize a byte budget rather than an
                // entry count; a null value counts as zero.
                return value != null ? value.getAllocationByteCount() : 0;
            }
        };
    }

    public static LruBitmapCache getInstance() {
        if (instance == null) {
            synchronized (LruBitmapCache.class) {
                if (instance == null) {
                    ActivityManager activityManager = (ActivityManager) AppContext.context.getSystemService(Context.ACTIVITY_SERVICE);
                    // Without the service, instance stays null and this method returns null.
                    if (activityManager != null) {
                        int mem = activityManager.getMemoryClass();
                        // One sixteenth of the memory class in MB, kept between 1 and 16: 256
                        // gives 16 MB, 64 gives 4 MB, and 8 gives 0, which is raised to 1 MB.
                        int cacheSizeMb = Math.min(16, mem / 16);
                        cacheSizeMb = cacheSizeMb < 1 ? 1 : cacheSizeMb;
                        instance = new LruBitmapCache(1024 * 1024 * cacheSizeMb);
                    }
                }
            }
        }
        return instance;
    }

    public Bitmap getBitmap(String url) {
        try {
            Bitmap bitmap = lruCache.get(url);
            // A bitmap that was recycled while still cached is reported as a miss instead of being
            // handed out.
            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return null;
    }

    public void putBitmap(String filePath, Bitmap bitmap) {
        try {
            if (!TextUtils.isEmpty(filePath) && bitmap != null) {
                lruCache.put(filePath, bitmap);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }
}
