package common.app.main.ui.screens.records.entity;

import android.database.Cursor;

import java.util.List;

/**
 * One row of the transfer table as the records screens show it, read from a cursor that carries
 * the columns of TransRecordContract.PROJECTION.
 */
public class TransRecord {
    public int rowId;
    public int recordId;
    /** 0 received, 1 sent. */
    public int direction;
    public int status;
    public String title;
    public String path;
    public String url;
    public String category;
    public String thumbPath;
    public String deviceId;
    public String deviceName;
    public long totalBytes;
    public long transferredBytes;
    public long timestamp;
    /** 0 a file, 1 a folder, 2 a batch of files. */
    public int kind;
    public int fileCount;
    public int fileSeq;
    public String fileName;
    /** The paths of a batch or folder's files, filled by the presenter. */
    public List<String> extra;
    /** 1 normal, 2 and 3 selection modes. */
    public int mode = 1;
    public boolean selected;

    public TransRecord(Cursor cursor) {
        rowId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        recordId = rowId;
        direction = cursor.getInt(cursor.getColumnIndexOrThrow("direction"));
        status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
        url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
        category = cursor.getString(cursor.getColumnIndexOrThrow("category"));
        thumbPath = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
        deviceId = cursor.getString(cursor.getColumnIndexOrThrow("device"));
        deviceName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        totalBytes = cursor.getLong(cursor.getColumnIndexOrThrow("totalbytes"));
        transferredBytes = cursor.getLong(cursor.getColumnIndexOrThrow("currentbytes"));
        timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("createtime"));
        kind = cursor.getInt(cursor.getColumnIndexOrThrow("isdir"));
        fileCount = cursor.getInt(cursor.getColumnIndexOrThrow("bat_total"));
        fileSeq = cursor.getInt(cursor.getColumnIndexOrThrow("fileseq_int"));
        if (category == null) {
            category = "";
        }
        if (path == null) {
            path = "";
        }
    }
}
