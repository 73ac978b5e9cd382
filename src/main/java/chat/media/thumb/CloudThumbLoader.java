package chat.media.thumb;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import app.core.main.chat.media.image.task.ImageTask;
import app.media.thumb.ThumbnailLoader;
import chat.media.ImageLoader;

import java.io.File;

/**
 * A sent or received picture or video in a chat row: made from the local file when it is there,
 * else loaded from its thumbnail URL; kept in the memory cache under the file path.
 */
public class CloudThumbLoader extends ImageTask {
    public final boolean isImage;

    public CloudThumbLoader(String url, String file, ImageView view, int position, boolean isImage) {
        super(file, url, view, position);
        this.isImage = isImage;
    }

    @Override
    public void run() {
        super.run();
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            ThumbnailLoader loader = ThumbnailLoader.getInstance();
            bitmap = isImage ? loader.decodeThumbnail(path, false) : loader.getVideoFrame(path, false);
        }
        if (bitmap == null && !TextUtils.isEmpty(id)) {
            bitmap = ImageLoadRequest.download(id);
        }
        if (bitmap != null) {
            if (path != null) {
                ImageLoader.getInstance().putBitmap(path, bitmap);
            }
            showBitmap(bitmap);
        }
    }
}
