/*
 * Holds one process-wide DownloadTaskManager, created lazily on the first getInstance() call. It
 * also holds a default listener that clears the manager's tasks once overall progress reaches 100.
 */
package app.transfer.bar;

import app.localfile.header.DownloadTaskManager;

public class TransSessionHolder {

    public static TransSessionHolder instance;

    public DownloadTaskManager transferManager;

    public TransSessionHolder() {
        transferManager = new DownloadTaskManager();
    }

    /**
     * Fallback listener that the bar presenter hands the manager back to on stop().
     */
    public DownloadTaskManager.SnapshotListener listener = new DownloadTaskManager.SnapshotListener() {
        @Override
        public void onSnapshot(DownloadTaskManager.Snapshot snapshot) {
            if (snapshot.total.getProgress() == 100) {
                transferManager.clearTasks();
            }
        }
    };

    public static TransSessionHolder getInstance() {
        if (instance == null) {
            instance = new TransSessionHolder();
        }
        return instance;
    }

}
