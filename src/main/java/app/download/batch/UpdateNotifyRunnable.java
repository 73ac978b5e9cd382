/*
 * Runs on the manager's handler after a task finishes with row values. It hands them to the
 * controller's scheduleUpdate with immediate false, then calls executeCommand, so the write is
 * scheduled before any requeue.
 */
package app.download.batch;

import android.content.ContentValues;

import app.transfer2.TransferWorker;

class UpdateNotifyRunnable implements Runnable {

    private final DownloadCallback callback;
    private final ContentValues values;
    private final DownloadTask task;
    private final int state;

    UpdateNotifyRunnable(DownloadCallback cb, ContentValues values, DownloadTask task, int state) {
        this.callback = cb;
        this.values = values;
        this.task = task;
        this.state = state;
    }

    @Override
    public void run() {
        TransferWorker controller = callback.manager.controller;
        controller.scheduleUpdate(values, task.uri, false);

        DownloadManager.executeCommand(callback.manager, state, task);
    }

}
