// Stand-in for the ad SDK's AdRepository: the one repository and its image loader.
package adsdk.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class AdRepository {
    public final ImageLoader imageLoader = new ImageLoader();

    public static class Holder {
        public static final AdRepository INSTANCE = new AdRepository();
    }

    public static class ImageLoader {
        /** The image at the URL, or null when it cannot be had. */
        public Bitmap loadBitmap(URL url) {
            try (InputStream in = url.openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            }
        }
    }
}
