package app.transfer.media;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenbezo.minishare.util.comm.VersionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The transfer store behind TransferManager's content Uris ("content://<package>.transfer/..."):
 * one table of transfer rows, where download, upload and cloud_upload are the rows of direction
 * 0, 1 and 3 and transfer is all of them, and the batlog table of the files inside a folder or
 * batch transfer, keyed by cid. It also names the media index tables that transfers clean up.
 */
public class TransferProvider extends ContentProvider {
    public static ContentResolver contentResolver;

    public static final String TRANSFER_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT,direction INTEGER DEFAULT 0,"
            + "device TEXT,url TEXT,thumb TEXT,path TEXT,totalbytes INTEGER DEFAULT 0,status INTEGER DEFAULT 0,"
            + "createtime INTEGER,category TEXT,currentbytes INTEGER DEFAULT 0,md5 TEXT,title TEXT,thumbcache TEXT,"
            + "net INTEGER DEFAULT 0,_key TEXT,elapse INTEGER DEFAULT 0,priority INTEGER DEFAULT 0,"
            + "thumbflag INTEGER DEFAULT 0,name TEXT,apkinfo TEXT,isdir INTEGER DEFAULT 0,bat_cat TEXT,"
            + "bat_total INTEGER DEFAULT 0,fileseq_int INTEGER DEFAULT 0,exc_cat TEXT,cloud INTEGER DEFAULT 0,"
            + "userid TEXT,fileseq_currentbytes TEXT,imflag INTEGER DEFAULT 0,rece_zid TEXT,rece_uid TEXT,"
            + "rece_zv INTEGER DEFAULT 0,owner_zid TEXT,owner_uid TEXT,owner_zv INTEGER DEFAULT 0,"
            + "crew INTEGER DEFAULT 0,sec_key TEXT,zapya_ext_type INTEGER DEFAULT 0,etag TEXT,"
            + "media_type INTEGER DEFAULT 0,advert INTEGER DEFAULT 0,logkey INTEGER DEFAULT 0";

    public static final String BATLOG_COLUMNS = "cid INTEGER PRIMARY KEY,pos INTEGER DEFAULT 0,path TEXT,"
            + "title TEXT,vdata BLOB,json TEXT,msg TEXT,md5 TEXT,status INTEGER DEFAULT 0,"
            + "currentbytes INTEGER DEFAULT 0,elapse INTEGER DEFAULT 0,fileseq_int INTEGER DEFAULT 0";

    public SQLiteOpenHelper helper;

    public static synchronized void ensureInitialized() {
        if (contentResolver == null) {
            contentResolver = VersionUtil.appContext().getContentResolver();
        }
    }

    public static Uri audioUri() {
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    public static Uri videoUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    public static Uri imagesUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * LIKE pattern for the index rows of every file under a folder, e.g. "/a/b" gives "/a/b/%".
     */
    public static String likePattern(String path) {
        return path.endsWith("/") ? path + "%" : path + "/%";
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "transfer.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE transfer(" + TRANSFER_COLUMNS + ")");
                db.execSQL("CREATE TABLE batlog(" + BATLOG_COLUMNS + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table, the direction (or -1 for all) and the row id (or -1) that a Uri names. */
    public static class Target {
        public String table = "transfer";
        public int direction = -1;
        public long id = -1;

        public Target(Uri uri) {
            List<String> segments = uri.getPathSegments();
            String kind = segments.isEmpty() ? "" : segments.get(0);
            if ("download".equals(kind)) {
                direction = 0;
            } else if ("upload".equals(kind)) {
                direction = 1;
            } else if ("cloud_upload".equals(kind)) {
                direction = 3;
            } else if ("batlog".equals(kind)) {
                table = "batlog";
            } else if (!"transfer".equals(kind)) {
                throw new IllegalArgumentException("Unknown uri " + uri);
            }
            if (segments.size() > 1) {
                id = Long.parseLong(segments.get(1));
            }
        }

        /** The caller's selection narrowed to this Uri's direction and row. */
        public String where(String selection) {
            StringBuilder where = new StringBuilder();
            if (direction >= 0) {
                where.append("direction=?");
            }
            if (id >= 0) {
                if (where.length() > 0) {
                    where.append(" AND ");
                }
                where.append("batlog".equals(table) ? "cid=?" : "_id=?");
            }
            if (!TextUtils.isEmpty(selection)) {
                if (where.length() > 0) {
                    where.append(" AND ");
                }
                where.append('(').append(selection).append(')');
            }
            return where.length() > 0 ? where.toString() : null;
        }

        /** The values of where's own parameters, then the caller's. */
        public String[] args(String[] selectionArgs) {
            List<String> args = new ArrayList<>();
            if (direction >= 0) {
                args.add(String.valueOf(direction));
            }
            if (id >= 0) {
                args.add(String.valueOf(id));
            }
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
            return args.toArray(new String[0]);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target target = new Target(uri);
        Cursor cursor = helper.getReadableDatabase().query(target.table, projection, target.where(selection),
                target.args(selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target target = new Target(uri);
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        if ("transfer".equals(target.table)) {
            if (target.direction >= 0 && !row.containsKey("direction")) {
                row.put("direction", target.direction);
            }
            if (!row.containsKey("createtime")) {
                row.put("createtime", System.currentTimeMillis());
            }
        }
        long id = helper.getWritableDatabase().insert(target.table, null, row);
        if (id == -1) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target target = new Target(uri);
        int count = helper.getWritableDatabase().update(target.table, values, target.where(selection), target.args(selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = new Target(uri);
        int count = helper.getWritableDatabase().delete(target.table, target.where(selection), target.args(selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    public void notifyChange(Uri uri) {
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
    }
}
