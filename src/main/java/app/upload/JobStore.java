/*
 * Stores job rows (status, create_time, system) in table zplus of the SQLite database zplus.db,
 * schema version 1. insertJob returns the generated _id that deleteJob later takes to remove the
 * row. Both methods swallow database exceptions instead of reporting them.
 */
package app.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class JobStore extends SQLiteOpenHelper {
    public JobStore(Context context) {
        super(context, "zplus.db", null, 1);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS zplus (_id integer primary key autoincrement, status text, create_time text,system text)");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, so every stored job is lost.
        db.execSQL("drop table if exists zplus");
        db.execSQL("CREATE TABLE IF NOT EXISTS zplus (_id integer primary key autoincrement, status text, create_time text,system text)");
    }

    public long insertJob(JobItem jobItem) {
        // Stays -1 if opening the database or inserting throws, which matches the -1 that
        // insertWithOnConflict itself returns on failure.
        long j = -1L;
        try {
            SQLiteDatabase dbWrite = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("status", jobItem.status);
            cv.put("create_time", jobItem.createTime);
            cv.put("system", jobItem.system);
            // _id is never supplied, so autoincrement gives each insert a fresh id and the REPLACE
            // conflict rule has no existing row to hit.
            j = dbWrite.insertWithOnConflict("zplus", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
        }
        return j;
    }

    public void deleteJob(long id) {
        // Opening the database sits outside the try, so a failure to open reaches the caller,
        // while errors from the delete itself are ignored. An id with no matching row deletes
        // nothing.
        SQLiteDatabase dbWrite = getWritableDatabase();
        String[] qrgs = {String.valueOf(id)};
        try {
            dbWrite.delete("zplus", "_id=? ", qrgs);
        } catch (Exception e) {
        }
    }
}
