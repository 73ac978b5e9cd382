package app.transfer3;

import app.event.job.FlushJobsTask;
import app.event.job.JobStore;

/**
 * Sends the stored reports (transfer logs and other queued network jobs) when the app starts and
 * when a transfer screen opens: one flush of the job store at a time.
 */
public class TransferLogReader {
    private static TransferLogReader instance;

    public static synchronized TransferLogReader getInstance() {
        if (instance == null) {
            instance = new TransferLogReader();
        }
        return instance;
    }

    public void startUpload() {
        JobStore store = JobStore.getInstance();
        synchronized (store) {
            if (store.flushing) {
                return;
            }
            store.flushing = true;
        }
        store.executor.execute(new FlushJobsTask(store));
    }
}
