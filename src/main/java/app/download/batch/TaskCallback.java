package app.download.batch;

import android.content.ContentValues;

/**
 * What a download worker reports to its manager: row updates, the final state and its start.
 */
public interface TaskCallback {
    void updateTask(DownloadTask task, ContentValues values, boolean force);

    void finishTask(DownloadTask task, int state, ContentValues values);

    void enqueue(DownloadTask task);
}
