/*
 * A media scanner client scans either one file or a directory's direct children. Once connected,
 * it scans each path with a MIME type taken from its extension. It counts completions and
 * disconnects when all are done. The connection field must hold the connection this client belongs
 * to before callbacks arrive.
 */
package trans.records;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
    public MediaScannerConnection connection;
    public int scannedCount = 0;
    public String path;
    
    public MediaScanClient(String path) {
        this.path = path;
    }
    
    public final void scanPath(String path) {
        // Takes the text after the last dot, so report.pdf gives pdf. A path with no dot passes
        // the whole path as the extension.
        String extension = path.substring(path.lastIndexOf(".") + 1);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        connection.scanFile(path, mimeType);
    }
    
    @Override
    public void onMediaScannerConnected() {
        if (path != null) {
            File f = new File(path);
            if (f.isFile()) {
                scanPath(path);
            } else {
                File[] files = f.listFiles();
                if (files == null) {
                    // A directory that cannot be listed scans nothing.
                    return;
                }
                for (File file : files) {
                    scanPath(file.getAbsolutePath());
                }
            }
        }
    }
    
    @Override
    public void onScanCompleted(String path, Uri uri) {
        scannedCount++;
        if (uri!=null)
            uri.toString();
        if (this.path != null) {
            File f = new File(this.path);
            if (f.isFile()) {
                // A single file disconnects after its first completion.
                if (scannedCount > 0) {
                    connection.disconnect();
                }
            } else {
                // A directory disconnects once completions reach its current entry count: with 3
                // children, after the third callback.
                if (scannedCount >= f.list().length) {
                    connection.disconnect();
                }
            }
        }
    }
}
