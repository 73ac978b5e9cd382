/*
 * Walks the files in the app's private "contact" directory and queries the upload content URI
 * formed by appending each file name. A file is deleted unless that query returns a row whose
 * first column is nonzero. When the scan ends, normally or through any exception, the static
 * running flag is cleared; nothing in this class ever sets it.
 */
package app.server.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.transfer.model.TransferManager;
import app.file2.FileUtils2;

import java.io.File;

/** A task that deletes cached contact files whose record is missing or has a zero status. */
public class ContactCleaner implements Runnable {

    public Context context;
    public static boolean running;

    public ContactCleaner(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            File dir = FileUtils2.childFile(this.context.getFilesDir().getAbsolutePath(), "contact");
            File[] list = dir.listFiles();
            for (File file : list) {
                boolean deleted = true;
                String fileName = file.getName();
                Cursor cursor = this.context.getContentResolver()
                        .query(Uri.withAppendedPath(TransferManager.uploadUri, fileName), new String[]{"status"}, null, null, null);
                if (cursor != null) {
                    // A null cursor, an empty result or a status of 0 all leave deleted true, so
                    // the file is removed.
                    if (cursor.moveToFirst() && cursor.getInt(0) != 0) {
                        deleted = false;
                    }
                    cursor.close();
                }
                if (deleted) {
                    file.delete();
                }
            }
        } catch (Exception ex) {
            // ignore
        }
        running = false;
    }
}
