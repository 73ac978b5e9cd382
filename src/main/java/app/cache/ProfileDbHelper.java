/*
 * Opens the userinfo.db SQLite database at version 1 and creates a profiles table keyed by the
 * text column p_uid. getInstance lazily builds one shared helper from the application context.
 * lock is an object callers can synchronize on around database work.
 */
package app.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.boot.AppContext;

/**
 * 个人资料存储
 */
public class ProfileDbHelper extends SQLiteOpenHelper {
    static private final int DATABASE_VERSION = 1;

    static private final String DATABASE_NAME = "userinfo.db";
    public static ProfileDbHelper instance;
    public final Object lock;

    public ProfileDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        lock = new Object();
    }

    /**
     * 单例模式
     * 快速获取实例
     */
    public static ProfileDbHelper getInstance() {
        if (instance == null) {
            instance = new ProfileDbHelper(AppContext.app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file is first created.
        db.execSQL("CREATE TABLE " +
                "profiles (p_uid TEXT PRIMARY KEY, p_pv INTEGER, p_tm INTEGER, p_pf TEXT); ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
