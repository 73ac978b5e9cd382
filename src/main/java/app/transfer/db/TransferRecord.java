/*
 * Holds one row of the transfer table as public fields: the cursor constructor fills every field
 * by column name from a row such as queryRecords reads, and toTransferTask copies the fields a
 * transfer needs into a FileInfo. The item click listener uses direct to decide whether the record
 * reopens on the receiving or the sending side.
 */
package app.transfer.db;

import android.database.Cursor;

public class TransferRecord {
    public String receiveDeviceId;
    public String receiveUserId;
    public String receiveUuid;
    public String sendDeviceId;
    public String sendUserId;
    public String sendUuid;
    public int direct;
    public String transferFilePath;
    public String transferFileName;
    public long transferTime;
    public int transferCode;
    public long transferTotalSize;
    public long transferSize;
    public int transferFileType;

    public boolean isMulti;
    public String transferFirstFilePath;

    public int transferFileCount;

    public String md5;

    public long elapse;

    public TransferRecord() {

    }

    /**
     * The FileInfo offset is set to transferSize, the bytes already moved, while size gets the
     * total; local user and device always come from the receive columns, whatever direct holds.
     */
    public FileInfo toTransferTask() {
        FileInfo fileInfo = new FileInfo();
        fileInfo.path = this.transferFilePath;
        fileInfo.firstFilePath = this.transferFirstFilePath;
        fileInfo.size = this.transferTotalSize;
        fileInfo.isMulti = this.isMulti;
        fileInfo.fileType = this.transferFileType;
        fileInfo.localUserId = this.receiveUserId;
        fileInfo.localDevice = this.receiveDeviceId;
        fileInfo.title = this.transferFileName;
        fileInfo.offset = this.transferSize;
        fileInfo.fileCount = this.transferFileCount;
        return fileInfo;
    }

    /**
     * Expects a cursor positioned on a row that holds every transfer column, as select * provides;
     * getColumnIndex gives -1 for a column that is absent.
     */
    public TransferRecord(Cursor cursor) {
        this.receiveDeviceId = cursor.getString(cursor.getColumnIndex("receive_device_id"));
        this.receiveUserId = cursor.getString(cursor.getColumnIndex("receive_user_id"));
        this.receiveUuid = cursor.getString(cursor.getColumnIndex("receive_uuid"));
        this.sendDeviceId = cursor.getString(cursor.getColumnIndex("send_device_id"));
        this.sendUserId = cursor.getString(cursor.getColumnIndex("send_user_id"));
        this.sendUuid = cursor.getString(cursor.getColumnIndex("send_uuid"));
        this.direct = cursor.getInt(cursor.getColumnIndex("direct"));
        this.transferFilePath = cursor.getString(cursor.getColumnIndex("transfer_file_path"));
        this.transferFileName = cursor.getString(cursor.getColumnIndex("transfer_file_name"));
        this.transferTime = cursor.getLong(cursor.getColumnIndex("transfer_time"));
        this.transferCode = cursor.getInt(cursor.getColumnIndex("transfer_code"));
        this.transferTotalSize = cursor.getLong(cursor.getColumnIndex("transfer_total_size"));
        this.transferSize = cursor.getLong(cursor.getColumnIndex("transfer_size"));
        this.transferFileType = cursor.getInt(cursor.getColumnIndex("transfer_file_type"));
        // is_multi reads as true only when the stored integer is exactly 1; any other stored
        // integer gives false.
        this.isMulti = cursor.getInt(cursor.getColumnIndex("is_multi")) == 1;
        this.transferFirstFilePath = cursor.getString(cursor.getColumnIndex("transfer_first_file_path"));
        this.transferFileCount = cursor.getInt(cursor.getColumnIndex("transfer_file_count"));
        this.md5 = cursor.getString(cursor.getColumnIndex("md5"));
        this.elapse = cursor.getLong(cursor.getColumnIndex("elapse"));
    }
}
