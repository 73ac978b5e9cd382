/*
 * Keeps a bitmap LruCache whose capacity is one eighth of the maximum heap, measured in bytes.
 */
package c.f.b.h.a.b.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {

    public static BitmapCache instance;

    public LruCache<String, Bitmap> cache = null;

    public BitmapCache() {
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            public int sizeOf(String key, Bitmap value) {
                // Counts the pixel bytes, so 400 rows of 1600 bytes count as 640000.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }
}
