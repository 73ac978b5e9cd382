/*
 * Moves, deletes and media-scans files in the app's storage folders, and maps paths under the
 * external "ZapyaGo" root to new locations. The folder fields other than the two roots are public
 * and not set here. Callers must assign them before redirectPath uses them, or it throws
 * NullPointerException.
 */
package app.storage;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import app.crash.Logger;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class FileManager {
    public File photoDir;
    public File externalRoot = new File(Environment.getExternalStorageDirectory(), "ZapyaGo");
    public File downloadRoot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ZapyaGo");
    public String folderPath;
    public String musicPath;
    public File videoDir;
    public String documentPath;
    public File miscDir;

    /**
     * Handles files in src and in its immediate subfolders only, recreating each subfolder under
     * dest. renameTo's result is not checked, so a file that cannot be renamed stays in src.
     */
    public final void moveMedia(File src, File dest) {
        Logger.log("pcmMover",
            "move media:");
        File[] files = src.listFiles();
        if (files != null) {
            for (File child : files) {
                if (child.isFile())
                    child.renameTo(new File(dest, child.getName()));
                else {
                    File nested = new File(dest, child.getName());
                    nested.mkdirs();
                    File[] subfiles = child.listFiles();
                    if (subfiles != null)
                        for (File sub : subfiles) {
                            if (sub.isFile())
                                sub.renameTo(new File(nested, sub.getName()));
                        }
                }
            }
        }
    }

    public final void deleteDmFiles(File d) {
        // Subdirectories pass the filter so the walk can descend into them; only .dm files are
        // deleted, and the directories themselves remain.
        File[] files = d.listFiles((new FileFilter(){
            public boolean accept(File f)
            {
                return (f.isDirectory()||f.getName().endsWith(".dm"));
            }}));
        if(files!=null)for(File f:files)
        {
            if(f.isDirectory())
            {
                deleteDmFiles(f);
            }
            else
            {
                f.delete();
            }
        }
    }

    public static class Record {
        public String label;
        public int kind;
    }

    /**
     * Gathers the absolute paths of files in src and its immediate subfolders. It passes them to
     * MediaScannerConnection in one call, with no MIME types and no callback.
     */
    public final void scanMedia(File src, Context ctx) {
        File[] files = src.listFiles();
        ArrayList<String> recordPaths = new ArrayList<String>();
        if (files != null) {
            for (File child : files) {
                if (child.isFile())
                    recordPaths.add(child.getAbsolutePath());
                else {
                    File[] subfiles = child.listFiles();
                    if (subfiles != null)
                        for (File sub : subfiles) {
                            if (sub.isFile())
                                recordPaths.add(sub.getAbsolutePath());
                        }
                }
            }
        }

        if (recordPaths.size() > 0) {
            String[] arrayPaths = new String[recordPaths.size()];
            recordPaths.toArray(arrayPaths);
            MediaScannerConnection.scanFile(ctx, arrayPaths, null, null);
        }

    }


    /**
     * Paths outside externalRoot come back unchanged. Inside it, the document, music and folder
     * prefixes become miscDir, videoDir and photoDir, checked in that order. Anything else keeps
     * its relative path under downloadRoot. Example: folderPath /sdcard/ZapyaGo/folder and
     * photoDir /x/photo turn /sdcard/ZapyaGo/folder/a.jpg into /x/photo/a.jpg.
     */
    public final String redirectPath(String filePath, boolean mv) {
        String path=filePath;
        if (filePath.startsWith(externalRoot.getAbsolutePath())) {
            String defaultPath = filePath.replace(externalRoot.getAbsolutePath(), downloadRoot.getAbsolutePath());
            if (filePath.startsWith(documentPath)) {
                path = filePath.replace(documentPath, miscDir.getAbsolutePath());
            } else if (filePath.startsWith(musicPath)) {
                path = filePath.replace(musicPath, videoDir.getAbsolutePath());
            } else if (filePath.startsWith(folderPath)) {
                path = filePath.replace(folderPath, photoDir.getAbsolutePath());
            } else {
                path = defaultPath;
            }

            // A trailing separator marks a directory, so no move is tried.
            if (filePath.endsWith(File.separator)) {
                return path;
            } else if (!path.equals(defaultPath)) {
                // The existing copy is looked for under downloadRoot, not at the original
                // filePath.
                File src = new File(defaultPath);
                File dest = new File(path);
                // keep the old location when the existing file cannot be moved
                if (mv && src.exists()) {
                    if (!src.renameTo(dest))
                        path = defaultPath;
                }
            }
        }
        return path;
    }
}
