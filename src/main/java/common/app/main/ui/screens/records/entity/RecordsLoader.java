package common.app.main.ui.screens.records.entity;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Queries the transfer table for the records screen off the main thread and loads again when the
 * table changes. The presenter reads and closes each cursor, so none is kept here for a later
 * start: every start queries again.
 */
public class RecordsLoader extends AsyncTaskLoader<Cursor> {
    public final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    public final Uri uri;
    public final String[] projection;
    public final String selection;
    public final String[] selectionArgs;
    public final String sortOrder;

    public RecordsLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs,
                         String sortOrder) {
        super(context);
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = getContext().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            cursor.getCount();
            cursor.registerContentObserver(observer);
        }
        return cursor;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
