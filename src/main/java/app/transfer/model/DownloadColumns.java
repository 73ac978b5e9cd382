/*
 * Resolves, once per cursor, the column positions of a transfer-table query so that rows can be
 * read by index rather than by name. The DownloadInfo constructor takes the object returned by
 * fromCursor and reads each field through these positions.
 */
package app.transfer.model;

import android.database.Cursor;

/**
 * Each public field holds the position that Cursor.getColumnIndex returned for one named column.
 * Under that method's documented behaviour, a column absent from the cursor's projection is stored
 * as -1.
 */
public class DownloadColumns {
    public int apkInfoIndex;
    public int batCatIndex;
    public int batTotalIndex;
    public int categoryIndex;
    public int createTimeIndex;
    public int crewIndex;
    public int cloudIndex;
    public int currentBytesIndex;
    public int deviceIndex;
    public int directionIndex;
    public int elapseIndex;
    public int etagIndex;
    public int excCatIndex;
    public int fileSeqCurrentBytesIndex;
    public int fileSeqIntIndex;
    public int idIndex;
    public int isDirIndex;
    public int keyIndex;
    public int mediaTypeIndex;
    public int md5Index;
    public int nameIndex;
    public int netIndex;
    public int pathIndex;
    public int priorityIndex;
    public int secKeyIndex;
    public int statusIndex;
    public int thumbCacheIndex;
    public int thumbFlagIndex;
    public int thumbIndex;
    public int titleIndex;
    public int totalBytesIndex;
    public int urlIndex;
    public int userIdIndex;
    public int zapyaExtTypeIndex;

    /**
     * Looks up every column name on the given cursor and stores its position. The positions are
     * valid only for cursors that share this cursor's projection, so build a new instance whenever
     * the query's column list changes. The cursor does not have to be positioned on a row, because
     * only column metadata is read here.
     */
    public static DownloadColumns fromCursor(Cursor cursor) {
        DownloadColumns tdc = new DownloadColumns();
        tdc.idIndex = cursor.getColumnIndex("_id");
        tdc.deviceIndex = cursor.getColumnIndex("device");
        tdc.urlIndex = cursor.getColumnIndex("url");
        tdc.thumbIndex = cursor.getColumnIndex("thumb");
        tdc.pathIndex = cursor.getColumnIndex("path");
        tdc.totalBytesIndex = cursor.getColumnIndex("totalbytes");
        tdc.statusIndex = cursor.getColumnIndex("status");
        tdc.createTimeIndex = cursor.getColumnIndex("createtime");
        tdc.categoryIndex = cursor.getColumnIndex("category");
        tdc.currentBytesIndex = cursor.getColumnIndex("currentbytes");
        tdc.directionIndex = cursor.getColumnIndex("direction");
        tdc.md5Index = cursor.getColumnIndex("md5");
        tdc.titleIndex = cursor.getColumnIndex("title");
        tdc.thumbCacheIndex = cursor.getColumnIndex("thumbcache");
        tdc.netIndex = cursor.getColumnIndex("net");
        tdc.keyIndex = cursor.getColumnIndex("_key");
        tdc.elapseIndex = cursor.getColumnIndex("elapse");
        tdc.priorityIndex = cursor.getColumnIndex("priority");
        tdc.thumbFlagIndex = cursor.getColumnIndex("thumbflag");
        tdc.nameIndex = cursor.getColumnIndex("name");
        tdc.apkInfoIndex = cursor.getColumnIndex("apkinfo");
        tdc.isDirIndex = cursor.getColumnIndex("isdir");
        tdc.batCatIndex = cursor.getColumnIndex("bat_cat");
        tdc.batTotalIndex = cursor.getColumnIndex("bat_total");
        tdc.fileSeqIntIndex = cursor.getColumnIndex("fileseq_int");
        tdc.excCatIndex = cursor.getColumnIndex("exc_cat");
        tdc.cloudIndex = cursor.getColumnIndex("cloud");
        tdc.userIdIndex = cursor.getColumnIndex("userid");
        tdc.fileSeqCurrentBytesIndex = cursor.getColumnIndex("fileseq_currentbytes");
        // These three lookups run, but their results are not kept in any field.
        cursor.getColumnIndex("imflag");
        cursor.getColumnIndex("rece_zid");
        cursor.getColumnIndex("owner_zid");
        tdc.crewIndex = cursor.getColumnIndex("crew");
        tdc.secKeyIndex = cursor.getColumnIndex("sec_key");
        tdc.zapyaExtTypeIndex = cursor.getColumnIndex("zapya_ext_type");
        tdc.etagIndex = cursor.getColumnIndex("etag");
        tdc.mediaTypeIndex = cursor.getColumnIndex("media_type");
        return tdc;
    }
}
