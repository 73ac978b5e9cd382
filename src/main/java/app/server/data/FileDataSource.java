/*
 * Serves a file from disk. The path constructor resolves a File through FileUtils2, and open wraps
 * that File in a FileDataStream whose length becomes totalLength.
 */
package app.server.data;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import app.fileio.FileDataStream;
import app.fileio.SizedStream;
import app.file2.FileUtils2;

public class FileDataSource extends BaseDataSource {
    public File f;

    public FileDataSource(String path) {
        // An empty or null path leaves f null, so open returns false and lastModified returns 0.
        if (!TextUtils.isEmpty(path)) {
            f = FileUtils2.toFile(path);
        }
    }

    public FileDataSource() {
    }

    @Override
    public long lastModified() {
        if (f != null) {
            return f.lastModified();
        }
        return 0;
    }

    @Override
    public boolean open() {
        if (f != null) {
            try {
                SizedStream sized = new FileDataStream(f);
                stream = sized;
                totalLength = sized.length();
                return true;
            } catch (IOException e) {
            }
        }
        return false;
    }

}
