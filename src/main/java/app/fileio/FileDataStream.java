/*
 * Opens a file, given as a File or as a path string converted to one, as a SizedStream whose
 * remaining count starts at the file's length when opened.
 */
package app.fileio;

import app.transfer.model.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileDataStream extends SizedStream {
    public FileDataStream(File file) throws IOException {
        InputStream in = FileUtils2.openInputStream2(file);
        this.remaining = file.length();
        this.input = in;
    }

    public FileDataStream(String file) throws IOException {
        File f = app.file2.FileUtils2.toFile(file);
        InputStream in = FileUtils2.openInputStream2(f);
        this.remaining = f.length();
        this.input = in;
    }
}
