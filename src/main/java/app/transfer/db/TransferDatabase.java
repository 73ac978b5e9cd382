/*
 * Stores transfer history in an SQLite database through one shared helper: onCreate defines a
 * transfer table with one row per recorded transfer and a batch table that pairs a transfer code
 * with paths. insertTransfer writes a full row from a TransferRecord, updateTransfer later
 * rewrites only progress columns for every row with the same transfer_code, and queryRecords reads
 * all rows back as TransferRecord objects, newest first. Neither table declares a key or unique
 * constraint, so two rows can share a transfer_code, and updates and deletes keyed on it touch all
 * of them.
 */
package app.transfer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.boot.AppContext;

import java.util.ArrayList;
import java.util.List;

public class TransferDatabase extends SQLiteOpenHelper {
    public static TransferDatabase instance;

    /**
     * Creates the helper on first call, using the application context and the file rtc.db; the
     * second null check inside the lock stops two threads that both saw null from each building a
     * helper.
     */
    public static TransferDatabase getInstance() {
        if (instance == null) {
            synchronized (TransferDatabase.class) {
                if (instance == null) {
                    instance = new TransferDatabase(AppContext.app, "rtc.db");
                }
            }
        }

        return instance;
    }

    public TransferDatabase(@Nullable Context context, @Nullable String name) {
        // Uses the default cursor factory and schema version 1, so onCreate builds both tables the
        // first time the file is opened.
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS transfer(receive_device_id TEXT,receive_user_id TEXT,receive_uuid TEXT,send_device_id TEXT,send_user_id TEXT,send_uuid TEXT,transfer_code integer,transfer_file_path TEXT,transfer_file_name TEXT,direct INTEGER DEFAULT 0,transfer_time INTEGER,transfer_total_size INTEGER,transfer_size INTEGER,is_multi INTEGER DEFAULT 0,transfer_first_file_path TEXT,md5 TEXT,transfer_file_count INTEGER DEFAULT 1,elapse INTEGER,transfer_file_type INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS batch(transfer_code integer,batch_path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertTransfer(TransferRecord record) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("receive_device_id", record.receiveDeviceId);
        values.put("receive_user_id", record.receiveUserId);
        values.put("receive_uuid", record.receiveUuid);
        values.put("send_device_id", record.sendDeviceId);
        values.put("send_user_id", record.sendUserId);
        values.put("send_uuid", record.sendUuid);
        values.put("transfer_code", record.transferCode);
        values.put("transfer_file_path", record.transferFilePath);
        values.put("transfer_file_name", record.transferFileName);
        values.put("transfer_time", record.transferTime);
        values.put("transfer_file_type", record.transferFileType);
        values.put("transfer_total_size", record.transferTotalSize);
        values.put("transfer_size", record.transferSize);
        values.put("direct", record.direct);
        values.put("is_multi", record.isMulti);
        values.put("transfer_first_file_path", record.transferFirstFilePath);
        values.put("transfer_file_count", record.transferFileCount);
        values.put("md5", record.md5);
        values.put("elapse", record.elapse);
        try {
            // Conflict algorithm 0 is SQLiteDatabase.CONFLICT_NONE; with no constraints on the
            // table each call adds a new row, and a caught SQLException is not passed on to the
            // caller.
            db.insertWithOnConflict("transfer", (String) null, values, 0);
        } catch (SQLException e) {
            e.getMessage();
        }

    }

    public void updateTransfer(TransferRecord record, boolean notifyChanges) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("transfer_size", record.transferSize);
        values.put("elapse", record.elapse);
        // The first file path is written only when notifyChanges is true and the record's path is
        // non-empty; otherwise the stored value stays as it was.
        if (notifyChanges && !TextUtils.isEmpty(record.transferFirstFilePath)) {
            values.put("transfer_first_file_path", record.transferFirstFilePath);
        }

        // Matches on transfer_code alone, so this progress lands on every row carrying that code.
        String whereStr = "transfer_code=?";
        String[] whereArgs = new String[]{String.valueOf(record.transferCode)};
        db.update("transfer", values, whereStr, whereArgs);
    }

    public void insertBatch(int transferCode, String path) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("transfer_code", transferCode);
        values.put("batch_path", path);
        try {
            db.insertWithOnConflict("batch", (String) null, values, 0);
        } catch (SQLException e) {
            e.getMessage();
        }

    }

    public List<TransferRecord> queryRecords() {
        List<TransferRecord> records = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Descending transfer_time puts the most recent transfer first; the writable handle can
        // also run queries.
        String sql = "select * from transfer ORDER BY transfer_time DESC ";
        Cursor cursor = db.rawQuery(sql, (String[]) null);

        // If building a record throws, the loop stops, the cursor is still closed in finally and
        // the records read so far are returned; an empty table gives an empty list.
        try {
            while (cursor.moveToNext()) {
                TransferRecord record = new TransferRecord(cursor);
                records.add(record);
            }
        } catch (Exception e) {
            e.toString();
        } finally {
            cursor.close();
        }

        return records;
    }
}
