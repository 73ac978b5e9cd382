/*
 * Carries a finish state and its task onto the manager's handler thread, where run calls
 * DownloadManager.executeCommand.
 */
package app.download.batch;

class NotifyRunnable implements Runnable {
    private final DownloadCallback callback;
    private final int state;
    private final DownloadTask task;


    public NotifyRunnable(DownloadCallback cb, int state, DownloadTask task) {
        this.callback = cb;
        this.state = state;
        this.task = task;
    }

    @Override
    public void run() {
        DownloadManager.executeCommand(callback.manager, state, task);
    }

}
