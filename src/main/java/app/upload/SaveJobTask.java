/*
 * Runnable that hands one JobItem and its UploadManager2 to UploadManager2.enqueue when run. Any
 * Exception is caught and logged through FileUtils2.logDebug, so it never reaches the thread that
 * runs the task.
 */
package app.upload;

import app.file2.FileUtils2;

public class SaveJobTask implements Runnable {
    public final UploadManager2 helper;
    public final JobItem job;

    public SaveJobTask(UploadManager2 uploadManager2, JobItem jobItem) {
        this.helper = uploadManager2;
        this.job = jobItem;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            UploadManager2.enqueue(this.helper, this.job);
        } catch (Exception e) {
            FileUtils2.logDebug("saveJob error:   " + e);
        }
    }
}
