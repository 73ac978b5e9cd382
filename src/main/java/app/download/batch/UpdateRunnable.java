/*
 * Posted by DownloadCallback.updateTask to pass a task's changed values and its uri to the
 * controller's scheduleUpdate on the manager's handler thread. The force flag is forwarded
 * unchanged as immediate.
 */
package app.download.batch;

import android.content.ContentValues;

import app.transfer2.TransferWorker;

class UpdateRunnable implements Runnable {

    private final DownloadCallback callback;
    private final ContentValues values;
    private final DownloadTask task;

    private final boolean immediate;

    UpdateRunnable(DownloadCallback cb, ContentValues values, DownloadTask task, boolean immediate) {
        this.callback = cb;
        this.values = values;
        this.task = task;
        this.immediate = immediate;
    }

    @Override
    public void run() {
        TransferWorker controller = callback.manager.controller;
        controller.scheduleUpdate(values, task.uri, immediate);
    }
}
