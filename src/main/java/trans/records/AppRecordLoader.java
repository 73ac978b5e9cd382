/*
 * A background task syncs the cache's path-to-URL map with transfer records in the app category.
 * Each record's path is resolved through ApkInstaller. A valid result is stored under the path,
 * and an invalid one removes the path from the map.
 */
package trans.records;

import android.content.Context;
import android.database.Cursor;

import app.permission.ApkInstaller;

import com.zenbezo.minishare.ui.activity.trans.history.TransRecordContract;

public class AppRecordLoader implements Runnable {
    public final Context context;
    public final HistoryCache cache;
    
    public AppRecordLoader(HistoryCache cache, Context context) {
        this.cache = cache;
        this.context = context;
    }
    
    @Override
    public void run() {
        String category = "app";
        // Queries the transfer records provider for rows whose category is app, using the
        // contract's projection and no sort order.
        Cursor cursor = context.getContentResolver().query(TransRecordContract.TRANSFER_URI, TransRecordContract.PROJECTION, "category = ?", new String[]{category}, null);
        if (null != cursor) {
            try {
                while (cursor.moveToNext()) {
                    cursor.getString(cursor.getColumnIndex("title"));
                    String path = cursor.getString(cursor.getColumnIndex("path"));
                    String url = ApkInstaller.resolve(path);
                    if (!ApkInstaller.isInvalid(url)) {
                        cache.valuesByKey.put(path, url);
                    } else {
                        // Removing the path here means an earlier valid URL does not survive a
                        // later invalid resolution.
                        cache.valuesByKey.remove(path);
                    }
                }
            } finally {
                // Closed in finally so the cursor is released even if reading a row throws.
                cursor.close();
            }
        }
    }
}
