// Stand-in for the image loader's LruResourceCache under its short name: decoded bitmaps kept in memory, up to a size in bytes.
package c.b.a.n.m.a0;

import android.graphics.Bitmap;
import android.util.LruCache;

public class h_2 {
    private final LruCache<String, Bitmap> cache;

    public h_2(long maxBytes) {
        cache = new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Math.max(1L, maxBytes))) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getAllocationByteCount();
            }
        };
    }

    public Bitmap a(String key) {
        return cache.get(key);
    }

    public void b(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }
}
