/*
 * Thumbnail cache for URLs whose fallback is always the bundled default head image, decoded again
 * from resources on every call rather than kept.
 */
package image.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.thumbnail.cache.ThumbnailCache;
import app.util.common.AppUtil;

import com.brivanix.zapyago.R;

import java.net.URL;

public class DefaultAvatarCache extends ThumbnailCache<URL> {

    public DefaultAvatarCache(int width, int height, boolean useMemoryCache,
                              boolean useDiskCache, String cacheDir) {
        super(width, height, useMemoryCache, useDiskCache, null);
    }

    @Override
    public Bitmap getDefaultThumbnail(URL data) {
        return BitmapFactory.decodeResource(AppUtil
                .getAppResources(), R.mipmap.zapya_sidebar_head_default);
    }
}
