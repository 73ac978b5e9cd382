/*
 * Serves a file named by a raw path string. open wraps the file in a FileDataStream and takes its
 * length as totalLength.
 */
package app.server.data;

import java.io.IOException;

import app.download.base.DownloadBase;
import app.fileio.FileDataStream;
import app.fileio.SizedStream;
import app.file2.FileUtils2;

public class PathDataSource extends BaseDataSource{
    public final String path;
    public boolean skipLock;

    public PathDataSource(String path, boolean skipLock) {
        this.skipLock = false;
        this.path = path;
        this.skipLock = skipLock;
    }

    @Override
    public boolean open() {
        boolean isValid = false;
        try {
            if (FileUtils2.toFile(path) != null) {
                isValid = true;
            }
            if (isValid && !skipLock) {
                synchronized (DownloadBase.class) {
                }
            }
            // Any IOException while opening makes open return false, leaving stream and
            // totalLength unset.
            SizedStream sized = new FileDataStream(path);
            stream = sized;
            totalLength = sized.length();
            return true;
        }catch (IOException ex) {
            return false;
        }
    }

}
