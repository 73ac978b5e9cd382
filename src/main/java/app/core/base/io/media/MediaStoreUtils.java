package app.core.base.io.media;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Reads pictures that the media store keeps for media files.
 */
public final class MediaStoreUtils {

    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    private MediaStoreUtils() {
    }

    /**
     * The album art of an audio file, or null when its album has none. The audio id is not needed
     * to find it: the art belongs to the album.
     */
    public static Bitmap getArtwork(Context context, int audioId, long albumId) {
        if (albumId < 0) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(ContentUris.withAppendedId(ALBUM_ART, albumId))) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
