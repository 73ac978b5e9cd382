package app.file2;

import java.io.File;
import java.util.Comparator;

/**
 * Newest first: orders files by their last modification time, latest at the top.
 */
public class FileModifiedComparator implements Comparator<File> {

    @Override
    public int compare(File a, File b) {
        return Long.compare(b.lastModified(), a.lastModified());
    }
}
