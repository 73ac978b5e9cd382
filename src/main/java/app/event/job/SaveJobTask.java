/*
 * Runs JobStore.saveJob for one job and mode on the store's pool thread, so the database write and
 * first send happen off the caller's thread; run catches any exception from the save.
 */
package app.event.job;

public class SaveJobTask implements Runnable {
    public final JobStore manager;
    public final int mode;
    public final NetJob job;

    public SaveJobTask(JobStore manager, int mode, NetJob http) {
        this.manager = manager;
        this.mode = mode;
        this.job = http;
    }

    @Override
    public void run() {
        try {
            JobStore.saveJob(this.manager, this.mode, this.job);
        } catch (Exception e) {
            "saveJob error:".concat(String.valueOf(e));
        }
    }
}
