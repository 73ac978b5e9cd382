package chat.media.thumb;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.core.main.chat.media.image.task.ImageTask;
import app.file2.FileUtils2;
import app.media.thumb.ThumbnailLoader;
import app.transfer.model.CachedBitmap;
import chat.media.ImageLoader;

/**
 * A local file's thumbnail for a list row by its file type: 12 an APK's icon, 2 a video frame, 3 a
 * picture; kept in the memory cache under the path.
 */
public class FileThumbLoader extends ImageTask {
    public final int fileType;

    public FileThumbLoader(String file, int fileType, ImageView view, int position) {
        super(file, null, view, position);
        this.fileType = fileType;
    }

    @Override
    public void run() {
        super.run();
        Bitmap bitmap = null;
        if (fileType == 12) {
            CachedBitmap icon = FileUtils2.loadApkIcon(path);
            bitmap = icon != null && icon.isAvailable() ? icon.bitmap : null;
        } else if (fileType == 2) {
            bitmap = ThumbnailLoader.getInstance().getVideoFrame(path, false);
        } else if (fileType == 3) {
            bitmap = ThumbnailLoader.getInstance().decodeThumbnail(path, false);
        }
        if (bitmap != null) {
            ImageLoader.getInstance().putBitmap(path, bitmap);
            showBitmap(bitmap);
        }
    }
}
