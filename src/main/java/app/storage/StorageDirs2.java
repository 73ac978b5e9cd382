/*
 * Holds one storage layout as eight target directories plus the root path they belong to;
 * subclasses fill the fields, and getPackageManager then creates whichever directories are
 * missing.
 */
package app.storage;

import java.io.File;

public abstract class StorageDirs2 {
    public File appDir;
    public File documentDir;
    public File folderDir;
    public File musicDir;
    public File miscDir;
    public File photoDir;
    public File videoDir;
    public File zipDir;
    public String rootPath;

    /**
     * Uses mkdirs, so missing parent directories are made too; every one of the eight fields must
     * be set before calling, as a null field throws here.
     */
    public void getPackageManager() {
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        if (!musicDir.exists()) {
            musicDir.mkdirs();
        }
        if (!documentDir.exists()) {
            documentDir.mkdirs();
        }
        if (!miscDir.exists()) {
            miscDir.mkdirs();
        }
        if (!folderDir.exists()) {
            folderDir.mkdirs();
        }
        if (!zipDir.exists()) {
            zipDir.mkdirs();
        }
    }
}
