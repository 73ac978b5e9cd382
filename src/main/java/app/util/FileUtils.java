package app.util;

import java.io.File;

/**
 * Small file helpers: files by path, extensions and a tag of a file's state.
 */
public class FileUtils {

    public static File getFile(String path) {
        return new File(path);
    }

    /**
     * The extension with its dot (".jpg"), or "" when the name has none.
     */
    public static String getExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot) : "";
    }

    /**
     * Length and modification time of the file, so that a changed file gives another tag.
     */
    public static String getFileTag(String path) {
        File file = new File(path);
        return file.length() + "_" + file.lastModified();
    }
}
