package app.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/** The device's media store for tests: images, audio and video rows in memory, queried as the system's provider is. */
public class FakeMediaStore extends ContentProvider {
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
            + " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, date_added INTEGER,"
            + " date_modified INTEGER, _size INTEGER, mime_type TEXT, width INTEGER, height INTEGER, duration INTEGER)";
    private SQLiteDatabase db;

    /** Registers a fresh, empty store under the "media" authority. */
    public static FakeMediaStore install() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "audio", "video", "file"}) {
            db.execSQL("CREATE TABLE " + table + " " + COLUMNS);
        }
        return true;
    }

    private static String table(Uri uri) {
        // content://media/external/<images|audio|video>/media or content://media/external/file
        return uri.getPathSegments().get(1);
    }

    /** Adds one row; the values name the columns above. */
    public long add(Uri uri, ContentValues values) {
        return db.insert(table(uri), null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(add(uri, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }
}
