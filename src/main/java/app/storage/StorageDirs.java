/*
 * Sets every directory field inherited from StorageDirs2 from one storage root.
 * FileUtils2.joinPath combines the root with a relative path under the shared ZapyaGo folder.
 */
package app.storage;

import app.file2.FileUtils2;

import java.io.File;

public class StorageDirs extends StorageDirs2 {
    /**
     * Every relative path below begins with this folder name, so all directories share one parent
     * under the root.
     */
    static final String ROOT = "ZapyaGo";
    static final String REL_LOCAL = ROOT + File.separator + "app";
    static final String REL_MISC = ROOT + File.separator + "misc";
    static final String REL_FOLDER = ROOT + File.separator + "folder";
    static final String REL_PHOTO = ROOT + File.separator + "photo";
    static final String REL_VIDEO = ROOT + File.separator + "video";
    static final String REL_MUSIC = ROOT + File.separator + "music";
    static final String REL_DOCUMENT = ROOT + File.separator + "document";
    static final String REL_ZIP = ROOT + File.separator + "zip";
    /**
     * rootPath keeps the argument as given. For example, a root of /sdcard joins with ZapyaGo/app
     * for appDir and ZapyaGo/zip for zipDir.
     */
    public StorageDirs(String root) {
        rootPath = root;
        appDir = FileUtils2.joinPath(root, REL_LOCAL);
        miscDir = FileUtils2.joinPath(root, REL_MISC);
        folderDir = FileUtils2.joinPath(root, REL_FOLDER);
        photoDir = FileUtils2.joinPath(root, REL_PHOTO);
        videoDir = FileUtils2.joinPath(root, REL_VIDEO);
        musicDir = FileUtils2.joinPath(root, REL_MUSIC);
        documentDir = FileUtils2.joinPath(root, REL_DOCUMENT);
        zipDir = FileUtils2.joinPath(root, REL_ZIP);
    }
}
