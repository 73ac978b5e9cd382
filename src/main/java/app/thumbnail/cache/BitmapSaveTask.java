/*
 * Writes a bitmap to a file as PNG on whatever thread runs it, and is handed to a thread pool as a
 * fire-and-forget job. The image is compressed into an in-memory buffer and then written in one
 * call. Any failure is only printed, and the stream is closed and the bitmap optionally recycled
 * in every case.
 */
package app.thumbnail.cache;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaveTask implements Runnable {

    public final String filePath;
    public final Bitmap bitmap;
    public final boolean recycleAfterSave;

    public BitmapSaveTask(String filePath, Bitmap bitmap, boolean recycleAfterSave) {
        this.filePath = filePath;
        this.bitmap = bitmap;
        this.recycleAfterSave = recycleAfterSave;
    }

    @Override
    public void run() {
        File f = new File(filePath);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(f);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] result = stream.toByteArray();
            outputStream.write(result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Recycling happens even when writing failed, so a caller passing true must not touch
            // the bitmap afterwards.
            if (recycleAfterSave) {
                bitmap.recycle();
            }
        }
    }
}
