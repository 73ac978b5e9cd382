/*
 * Asks the Android media scanner to index a file through one lazily created shared
 * MediaScannerConnection. It falls back to the static scan call while that connection is not yet
 * connected. If scanning throws, it broadcasts a scan intent, but only below Android Q.
 */
package app.download.batch;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;

import app.transfer.SdkCore;

import java.io.File;
import java.util.Objects;

public class MediaScanner {
    public Context context;
    public MediaScannerConnection scanner;
    /**
     * Created on the first scanFile call and kept for the life of the process.
     */
    public static MediaScanner instance;

    public MediaScanner(Context context) {
        this.context = context;
        scanner = new MediaScannerConnection(this.context, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onScanCompleted(String path, Uri uri) {

            }

            @Override
            public void onMediaScannerConnected() {

            }
        });
    }

    public static void scanFile(String path) {
        if (instance == null) {
            synchronized (MediaScanner.class) {
                instance = new MediaScanner(SdkCore.appContext);
                // connect() is asynchronous, so calls right after creation usually take the static
                // fallback path below.
                instance.scanner.connect();
            }
        }

        MediaScanner s = instance;
        Objects.requireNonNull(s);

        try {
            if (s.scanner.isConnected()) {
                s.scanner.scanFile(path, null);
            } else {
                MediaScannerConnection.scanFile(s.context, new String[]{path}, null, null);
            }
        } catch (Exception e) {
            // The scan broadcast is only sent below Android Q; on newer versions a failure is
            // silently dropped.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                s.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
            }
        }
    }
}
