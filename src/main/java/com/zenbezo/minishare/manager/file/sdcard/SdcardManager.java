package com.zenbezo.minishare.manager.file.sdcard;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zenbezo.minishare.util.comm.VersionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Finds the files of one kind on the device's storage through the media store: 4 documents,
 * 5 APKs, 6 archives, 8 big files (10 MB or more), as the file page's categories number them.
 */
public enum SdcardManager {
    INSTANCE;

    public static final int TYPE_DOCUMENT = 4;
    public static final int TYPE_APK = 5;
    public static final int TYPE_ARCHIVE = 6;
    public static final int TYPE_BIG = 8;
    private static final long BIG_BYTES = 10L * 1024 * 1024;

    private static final String[] DOCUMENTS = {"txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "wps", "rtf"};
    private static final String[] ARCHIVES = {"zip", "rar", "7z", "tar", "gz"};
    private static final String[] APKS = {"apk"};

    private static String[] extensions(int type) {
        switch (type) {
            case TYPE_DOCUMENT:
                return DOCUMENTS;
            case TYPE_ARCHIVE:
                return ARCHIVES;
            case TYPE_APK:
                return APKS;
            default:
                return new String[0];
        }
    }

    /** Whether the name ends with one of the kind's extensions. */
    public static boolean isOfType(String name, int type) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String ext : extensions(type)) {
            if (lower.endsWith("." + ext)) {
                return true;
            }
        }
        return false;
    }

    /** The existing files of the kind, newest first. */
    public ArrayList<File> queryFiles(int type) {
        ArrayList<File> files = new ArrayList<>();
        String[] exts = extensions(type);
        Context context = VersionUtil.appContext();
        if (context == null || exts.length == 0 && type != TYPE_BIG) {
            return files;
        }
        StringBuilder selection = new StringBuilder();
        String[] args = new String[exts.length];
        if (type == TYPE_BIG) {
            selection.append(MediaStore.Files.FileColumns.SIZE).append(" >= ?");
            args = new String[] {String.valueOf(BIG_BYTES)};
        }
        for (int i = 0; i < exts.length; i++) {
            if (i > 0) {
                selection.append(" OR ");
            }
            selection.append(MediaStore.Files.FileColumns.DATA).append(" LIKE ?");
            args[i] = "%." + exts[i];
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Files.FileColumns.DATA},
                    selection.toString(), args, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null || type != TYPE_BIG && !isOfType(path, type)) {
                    continue;
                }
                File file = new File(path);
                if (file.isFile()) {
                    files.add(file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return files;
    }
}
