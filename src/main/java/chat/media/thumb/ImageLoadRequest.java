package chat.media.thumb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import app.core.main.chat.media.image.task.ImageTask;
import chat.media.ImageLoader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a picture from a URL into a list row's view; with cache set, the picture is also kept in
 * the loader's memory cache under its URL.
 */
public class ImageLoadRequest extends ImageTask {
    public final boolean cache;

    public ImageLoadRequest(String url, ImageView view, int position, boolean cache) {
        super(url, null, view, position);
        this.cache = cache;
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public void run() {
        super.run();
        Bitmap bitmap = download(path);
        if (bitmap != null) {
            if (cache) {
                ImageLoader.getInstance().putBitmap(path, bitmap);
            }
            showBitmap(bitmap);
        }
    }

    public static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            if (connection.getResponseCode() != 200) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception | OutOfMemoryError e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
