/*
 * Bridges events from running download tasks back to the manager. Progress writes and finish
 * handling are posted as runnables onto the manager's handler thread. Pause and resume notices go
 * to the TransferWorker: they are called directly when already on its worker thread and are
 * otherwise sent as messages 11 and 10.
 */
package app.download.batch;

import android.content.ContentValues;
import android.content.Context;

import app.transfer2.TransferWorker;

class DownloadCallback implements TaskCallback {

    final DownloadManager manager;

    DownloadCallback(DownloadManager mgr) {
        manager = mgr;
    }

    @Override
    public void updateTask(DownloadTask task, ContentValues values, boolean force) {
        // Posting keeps the write off the caller's thread, and force is passed on as the immediate
        // flag of scheduleUpdate.
        manager.handler.post(new UpdateRunnable(this, values, task, force));
    }

    @Override
    public void finishTask(DownloadTask task, int state, ContentValues v2) {

        TransferWorker controller = manager.controller;
        // Off the worker thread the finish is sent as message 11 so dispatchTaskPaused runs on the
        // worker.
        if (controller.isWorkerThread()) controller.dispatchTaskPaused(task);
        else
            controller.handler.sendMessage(controller.handler.obtainMessage(11, task));

        // A null v2 drops the task: its row, its worker entry and its files are removed before
        // executeCommand is posted.
        if (v2 == null) {
            Context context = manager.context;
            context.getContentResolver().delete(task.uri, null, null);
            manager.controller.notifyTasksDeleted(new int[]{task.rowId});

            task.deleteFiles();
            manager.handler.post(new NotifyRunnable(this, state, task));
        } else {
            manager.handler.post(new UpdateNotifyRunnable(this, v2, task, state));
        }
    }

    @Override
    public void enqueue(DownloadTask task) {

        TransferWorker controller = manager.controller;
        if (controller.isWorkerThread()) {
            controller.dispatchTaskResumed(task);
        } else controller.handler.sendMessage(controller.handler.obtainMessage(10, task));
    }

}
