package app.common.io;

import java.io.File;

/**
 * Paths as files.
 */
public class FilePaths {

    /** The file at the path, or null for no path. */
    public static File toFile(String path) {
        return path == null ? null : new File(path);
    }
}
