/*
 * Builds the default storage layout on the primary external storage. It sets app, misc, folder,
 * document and zip subfolders of one app folder under public Downloads, plus app-named folders
 * under public Pictures, Movies and Music. It only computes File paths; the inherited
 * getPackageManager creates them. It also records which roots to scan, chosen by platform version.
 */
package app.storage;

import android.os.Environment;

import app.file2.FileUtils2;
import app.text.StringUtils2;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class DefaultStorageDirs extends StorageDirs2 {
    /**
     * Filled once in the constructor, in insertion order; nothing else in this class changes it.
     */
    public List<File> scanRoots = new LinkedList<>();

    public DefaultStorageDirs() {
        // StorageManager2.setStoragePath compares chosen paths against this prefix to decide
        // whether this layout applies.
        rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        appDir = FileUtils2.join(dir, StringUtils2.newBuilder("ZapyaGo").append(File.separator).append("app").toString());
        miscDir = FileUtils2.join(dir, "ZapyaGo" + File.separator + "misc");
        folderDir = FileUtils2.join(dir, "ZapyaGo" + File.separator + "folder");
        dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        photoDir = FileUtils2.join(dir, "ZapyaGo.photo");
        dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        videoDir = FileUtils2.join(dir, "ZapyaGo.video");
        dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        musicDir = FileUtils2.join(dir, "ZapyaGo.music");
        dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        documentDir = FileUtils2.join(dir, "ZapyaGo" + File.separator + "document");
        zipDir = FileUtils2.join(dir, "ZapyaGo" + File.separator + "zip");

        // SDK_INT 29 and below get a single root covering all external storage. Later versions get
        // six public locations instead: the app folder under Downloads, and the Pictures, Music,
        // DCIM, Movies and Screenshots directories.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.Q) {
            scanRoots.add(FileUtils2.toFile(rootPath));
        } else {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            scanRoots.add(FileUtils2.join(dir, "ZapyaGo"));
            scanRoots.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
            scanRoots.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC));
            scanRoots.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
            scanRoots.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES));
            scanRoots.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_SCREENSHOTS));
        }
    }
}
