package chat.media.thumb;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import app.boot.AppContext;
import app.core.main.chat.media.image.task.ImageTask;
import chat.media.ImageLoader;

/**
 * A song's album art for a list row, read from the media store by album id.
 */
public class AudioThumbLoader extends ImageTask {
    public static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");
    public final long albumId;

    public AudioThumbLoader(String url, String file, ImageView view, int position, long albumId) {
        super(file, url, view, position);
        this.albumId = albumId;
    }

    @Override
    public void run() {
        super.run();
        Bitmap bitmap = getAlbumArt(albumId);
        if (bitmap != null) {
            ImageLoader.getInstance().putBitmap(path, bitmap);
            showBitmap(bitmap);
        }
    }

    public static Bitmap getAlbumArt(long albumId) {
        try {
            ParcelFileDescriptor pfd = AppContext.app.getContentResolver()
                    .openFileDescriptor(ContentUris.withAppendedId(ALBUM_ART, albumId), "r");
            if (pfd == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
            } finally {
                pfd.close();
            }
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }
}
