/*
 * Holds one transfer record as plain fields, filled either from a cursor row through
 * DownloadColumns or updated in place from ContentValues by applyValues. The delete methods use
 * the record's status, isDir, path and mediaType to remove what belongs to it on disk. A record
 * with status 0 has its final file or folder removed, along with the matching media-store rows
 * below API 29. Any other status removes only the temporary file through deleteTempFile.
 */
package app.transfer.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;

import app.file2.FileUtils2;
import app.text.StringUtils2;
import app.transfer.media.TransferProvider;
import app.util.Logger;

import java.io.File;

public class DownloadInfo {
    public String apkInfo;
    public int batTotal;
    public String category;
    public int cloud;
    public int crew;
    public long createTime;
    public long currentBytes;
    public String device;
    public int direction;
    public String excCat;
    public int fileSeqInt;
    public int isDir;
    public int mediaType;
    public int net;
    public int rowId;
    public String path;
    public int status;
    public String thumb;
    public String thumbCache;
    public String title;
    public long totalBytes;
    public String url;

    public DownloadInfo() {}

    /**
     * Deletes depth-first, because File.delete fails on a directory that still has children. It
     * stops at the first child that fails, logs that child's path and returns false, so siblings
     * not yet visited stay on disk.
     */
    public boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                boolean ret = deleteRecursively(child);
                if (!ret) {
                    Logger.logDebug("DmDownloadInfo", StringUtils2.newBuilder("delete error: ").append(child.getAbsolutePath()).toString());
                    return ret;
                }
            }
        }
        return file.delete();
    }

    public void deleteFiles() {
        // Status 0 deletes the final output. Any other status falls through to deleteTempFile at
        // the end.
        if (this.status == 0) {
            if (this.isDir == 0) {
                FileUtils2.toFile(this.path).delete();
                String path = this.path;
                int mediaType = this.mediaType;
                // Below API 29 the media-store row whose _data equals the path is removed too.
                // mediaType 3 selects the audio table, 2 the video table and 1 the images table,
                // and any other value leaves the media store untouched.
                if (Build.VERSION.SDK_INT < 29) {
                    TransferProvider.ensureInitialized();
                    if (mediaType == 3) {
                        TransferProvider.contentResolver.delete(TransferProvider.audioUri(), "_data=?", new String[]{path});
                    } else if (mediaType == 2) {
                        TransferProvider.contentResolver.delete(TransferProvider.videoUri(), "_data=?", new String[]{path});
                    } else if (mediaType == 1) {
                        TransferProvider.contentResolver.delete(TransferProvider.imagesUri(), "_data=?", new String[]{path});
                    }
                }
            } else {
                // rename first so the folder disappears at once, then delete it
                File dir0 = FileUtils2.toFile(this.path);
                // Appending the current milliseconds gives a sibling name, so "/a/b" becomes
                // "/a/b" followed by those digits. Renaming first moves the folder off its
                // original path before the possibly slow recursive delete.
                File dir1 = FileUtils2.toFile(dir0.getAbsolutePath() + System.currentTimeMillis());
                dir0.renameTo(dir1);
                deleteRecursively(dir1);
                String path = this.path;
                int mediaType = this.mediaType;
                if (Build.VERSION.SDK_INT < 29) {
                    TransferProvider.ensureInitialized();
                    if (mediaType == 3) {
                        // For a folder the match is a LIKE on _data using a pattern that
                        // TransferProvider.likePattern builds from the folder path, rather than an
                        // exact match as for a single file.
                        TransferProvider.contentResolver.delete(TransferProvider.audioUri(), "_data like ?", new String[]{TransferProvider.likePattern(path)});
                    } else if (mediaType == 2) {
                        TransferProvider.contentResolver.delete(TransferProvider.videoUri(), "_data like ?", new String[]{TransferProvider.likePattern(path)});
                    } else if (mediaType == 1) {
                        TransferProvider.contentResolver.delete(TransferProvider.imagesUri(), "_data like ?", new String[]{TransferProvider.likePattern(path)});
                    }
                }
            }
        } else {
            deleteTempFile();
        }
    }

    /**
     * Only unfinished records (status not 0) have a temporary file. A folder derives its temp path
     * with buildSuffixedTempPath, and a single file derives it with getTempPath, each from the
     * record's path.
     */
    public void deleteTempFile() {
        if (this.status != 0) {
            if (this.isDir != 0) {
                FileUtils2.toFile(FileUtils2.buildSuffixedTempPath(this.path, this)).delete();
            } else {
                FileUtils2.toFile(FileUtils2.getTempPath(this.path, this)).delete();
            }
        }
    }

    /**
     * Copies only the eight recognised keys that are present in values, and ignores any other key.
     * It returns true if at least one of them was present, even when the new value equals the old
     * one. For example, {status: 1, foo: 2} sets status and returns true, while {foo: 2} changes
     * nothing and returns false.
     */
    public boolean applyValues(ContentValues values) {
        boolean changed = false;
        Integer n;
        Long l;
        String s;
        if (values.containsKey("currentbytes")) {
            l = values.getAsLong("currentbytes");
            this.currentBytes = l;
            changed = true;
        }
        if (values.containsKey("status")) {
            n = values.getAsInteger("status");
            this.status = n;
            changed = true;
        }
        if (values.containsKey("path")) {
            s = values.getAsString("path");
            this.path = s;
            changed = true;
        }
        if (values.containsKey("thumbcache")) {
            s = values.getAsString("thumbcache");
            this.thumbCache = s;
            changed = true;
        }
        if (values.containsKey("apkinfo")) {
            s = values.getAsString("apkinfo");
            this.apkInfo = s;
            changed = true;
        }
        if (values.containsKey("totalbytes")) {
            l = values.getAsLong("totalbytes");
            this.totalBytes = l;
            changed = true;
        }
        if (values.containsKey("fileseq_int")) {
            n = values.getAsInteger("fileseq_int");
            this.fileSeqInt = n;
            changed = true;
        }
        if (values.containsKey("net")) {
            n = values.getAsInteger("net");
            this.net = n;
            changed = true;
        }
        return changed;
    }

    /**
     * The cursor must already be positioned on a row, and columns must come from
     * DownloadColumns.fromCursor on a cursor with the same projection. The bat_cat column is read
     * only when isDir is non-zero.
     */
    public DownloadInfo(Cursor cursor, DownloadColumns columns) {
        this.rowId = cursor.getInt(columns.idIndex);
        this.status = cursor.getInt(columns.statusIndex);
        this.apkInfo = cursor.getString(columns.apkInfoIndex);
        this.path = cursor.getString(columns.pathIndex);
        this.totalBytes = cursor.getLong(columns.totalBytesIndex);
        this.currentBytes = cursor.getLong(columns.currentBytesIndex);
        this.thumbCache = cursor.getString(columns.thumbCacheIndex);
        this.fileSeqInt = cursor.getInt(columns.fileSeqIntIndex);
        this.net = cursor.getInt(columns.netIndex);
        this.direction = cursor.getInt(columns.directionIndex);
        this.cloud = cursor.getInt(columns.cloudIndex);
        this.url = cursor.getString(columns.urlIndex);
        this.thumb = cursor.getString(columns.thumbIndex);
        this.title = cursor.getString(columns.titleIndex);
        this.category = cursor.getString(columns.categoryIndex);
        this.excCat = cursor.getString(columns.excCatIndex);
        this.isDir = cursor.getInt(columns.isDirIndex);
        this.device = cursor.getString(columns.deviceIndex);
        cursor.getString(columns.nameIndex);
        cursor.getString(columns.userIdIndex);
        this.createTime = cursor.getLong(columns.createTimeIndex);
        if (this.isDir != 0) {
            cursor.getString(columns.batCatIndex);
        }
        this.batTotal = cursor.getInt(columns.batTotalIndex);
        this.crew = cursor.getInt(columns.crewIndex);
        cursor.getInt(columns.zapyaExtTypeIndex);
        this.mediaType = cursor.getInt(columns.mediaTypeIndex);
    }
}
