package common.app.main.ui.screens.records.entity;

import android.content.Context;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

/**
 * Queries the transfer table for the records screen off the main thread and loads again when the
 * table changes. The presenter reads and closes each cursor, so a start never hands back the last
 * one: every start queries again.
 */
public class RecordsLoader extends CursorLoader {

    public RecordsLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs,
                         String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
