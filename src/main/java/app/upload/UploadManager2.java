package app.upload;

import android.content.Context;

/**
 * Keeps the upload jobs in their store until they are sent.
 */
public class UploadManager2 {
    public JobStore store;

    public UploadManager2(Context context) {
        store = new JobStore(context);
    }

    /**
     * Stores the job and returns its row id, -1 when the insert failed.
     */
    public static long enqueue(UploadManager2 manager, JobItem job) {
        return manager.store.insertJob(job);
    }
}
