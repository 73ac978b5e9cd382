/*
 * Produces a thumbnail for an image or video path and passes it to showBitmap. It first reads a
 * JPEG copy from the gallery thumbnail directory, named from the numeric id. Failing that, it asks
 * the media store, then extracts a video frame or decodes the image, rotating images by their EXIF
 * degree. Any result goes into the ImageLoader memory cache, and a newly produced one is written
 * to the disk file.
 */
package c.f.b.h.a.b.loader;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import app.common.io.stream.StreamUtils;
import device.identity.NetworkUtil;
import chat.media.ImageLoader;
import app.core.main.chat.media.image.task.ImageTask;
import app.media.thumb.ThumbnailLoader;
import app.storage.StorageManager2;
import app.file2.FileUtils2;
import app.util.common.AppUtil;

import java.io.File;
import java.io.OutputStream;

public class ThumbnailTask extends ImageTask {
    public ThumbnailLoader loader;

    public boolean isImage;

    public ThumbnailTask(String path, String id, ImageView view, int pathHashCode, boolean isImage) {
        super(path, id, view, pathHashCode);
        this.isImage = isImage;
        this.loader = ThumbnailLoader.getInstance();
    }

    @Override
    public boolean isSynchronous() {
        return false;
    }

    @Override
    public void run() {
        super.run();
        final boolean isSlow = NetworkUtil.isSlowNetwork();
        boolean isFlv = false;
        if (path != null) {
            isFlv = path.toLowerCase().endsWith(".flv");
        }
        try {
            Bitmap temp = null;
            OutputStream fos = null;
            boolean savePicToCache = false;
            int fid = -1;
            try {
                // A non-numeric or null id leaves fid at -1, which skips both the disk file and
                // the media store lookup.
                fid = Integer.parseInt(this.id);
            } catch (NumberFormatException e) {
            }
            String idStr = String.valueOf(fid);
            if (!isImage) {
                // Video entries get a "v" prefix so an image and a video with the same id use
                // different files, such as 42 and v42.
                idStr = "v" + idStr;
            }
            int degree = 0;
            if (!TextUtils.isEmpty(path) && isImage) {
                degree = AppUtil.getExifRotationDegrees(path);
                if (degree != 0) {
                    // The degree is added to the name so rotated copies are stored apart; id 42
                    // rotated 90 becomes 4290.
                    idStr = idStr + degree;
                }
            }
            File file = null;
            if (fid != -1) {
                file = FileUtils2.getFile(StorageManager2.getInstance().galleryThumbDir
                        .getAbsolutePath() + "/" + idStr);
                if (file.exists()) {
                    Drawable fd = Drawable.createFromPath(file.getAbsolutePath());
                    if (fd != null && (fd instanceof BitmapDrawable)) {
                        temp = ((BitmapDrawable) fd).getBitmap();
                        // On each disk hit, the file's modification time is set to now.
                        file.setLastModified(System.currentTimeMillis());
                    } else {
                        temp = null;
                    }
                }
            }
            if (temp == null) {
                // Any bitmap not read from disk is flagged for saving to disk below.
                savePicToCache = true;
                // On a slow network, .flv videos skip both the media store lookup and frame
                // extraction, which leaves temp null.
                if (fid != -1 && !(isSlow && isFlv)) {
                    temp = loader.getMediaStoreThumbnail(fid, isImage, false);
                }
                if (temp == null) {
                    if (!isImage) {
                        if (isSlow && isFlv) {
                            temp = null;
                        } else {
                            temp = loader.getVideoFrame(path, false);
                        }
                    } else {
                        temp = loader.decodeThumbnail(path, false);
                    }
                }
                if (temp != null) {
                    if (degree != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(degree);
                        // Rotation is applied only to freshly produced bitmaps, because disk
                        // copies were saved after rotating.
                        temp = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, false);
                    }
                }
            }
            if (temp != null) {
                showBitmap(temp);
                // The memory cache key is the path when id is null, and otherwise a type tag plus
                // the id, such as "[video]42".
                if (id == null) {
                    ImageLoader.getInstance().putBitmap(path, temp);
                } else {
                    ImageLoader.getInstance().putBitmap((isImage ? "[image]" : "[video]") + id, temp);
                }
            }

            // Saves the new thumbnail as a JPEG at quality 90 into the file chosen above.
            if (savePicToCache && file != null) {
                try {
                    file.createNewFile();
                    fos = StreamUtils.openOutputStream(file);
                    temp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.close();
                } catch (Exception e) {
                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                }
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

}
