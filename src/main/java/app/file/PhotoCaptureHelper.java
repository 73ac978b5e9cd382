/*
 * Builds a camera capture intent that tells the camera app where to write the photo. The target is
 * a JPEG_yyyyMMdd_HHmmss_.jpg file in the public Pictures directory, and its absolute path is kept
 * on the helper in photoPath. If no activity can handle the intent, it is returned without an
 * output extra and photoPath keeps its previous value.
 */
package app.file;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.common.AppUtil;

public class PhotoCaptureHelper {
    public Context context;
    public String photoPath;
    public PhotoCaptureHelper(Context context) {
        this.context = context;
    }

    public Intent createCaptureIntent() throws IOException {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            // mkdir creates only the last directory level; if that fails, an IOException with no
            // message is thrown before any path is recorded.
            if (!storageDir.exists()) {
                if (!storageDir.mkdir()) {
                    throw new IOException();
                }
            }
            File image = new File(storageDir, imageFileName + ".jpg");
            // The path is stored here because the returned intent carries only a URI, not the file
            // path.
            this.photoPath = image.getAbsolutePath();
            Uri photoURI = AppUtil.getFileUri(image);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        }
        return intent;
    }
}
