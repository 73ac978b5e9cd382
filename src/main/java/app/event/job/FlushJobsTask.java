/*
 * Drains the persisted job table while holding the JobStore lock. It trims old rows, waits two
 * seconds, then walks every stored row id: jobs with an empty body or the newApi flag are deleted,
 * and the rest go to sendJob for upload. Connectivity is checked before the walk and again on
 * every tenth job, and each return clears the store's flushing flag.
 */
package app.event.job;

import device.identity.NetworkUtil;

import java.util.List;

public class FlushJobsTask implements Runnable {
    public final JobStore manager;

    public FlushJobsTask(JobStore manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Holding the store's monitor blocks saveJob, which locks the same object, for the whole
        // flush including the sleep. The store's synchronized methods called below reenter the
        // lock held here.
        synchronized (this.manager) {
            this.manager.trimOldJobs();
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                "InterruptedException:".concat(String.valueOf(e));
            }
            int jobCount = 0;
            if (NetworkUtil.isNetworkAvailable()) {
                List<Long> jobIds = this.manager.getJobIds();
                jobIds.size();
                for (Long jobId : jobIds) {
                    // jobCount counts rows visited. For example, if the network is gone when
                    // jobCount reaches 10, the tenth row is never loaded and stays in the table
                    // for a later flush.
                    jobCount++;
                    // re-check connectivity every 10 jobs
                    if (jobCount % 10 == 0 && !NetworkUtil.isNetworkAvailable()) {
                        this.manager.flushing = false;
                        return;
                    }
                    NetJob job = this.manager.loadJob(jobId);
                    if (job != null) {
                        // loadJob does not fill rowId, so it is set here; sendJob's delete and
                        // failure update need it to target this row.
                        job.rowId = jobId;
                        // A null or empty body, or an empty JSON object, carries nothing to post,
                        // so the row is dropped instead of sent.
                        if (job.body == null || job.body.length() < 1 || job.body.equals("{}")) {
                            this.manager.deleteJob(jobId);
                        } else if (job.newApi) {
                            this.manager.deleteJob(jobId);
                        } else {
                            this.manager.sendJob(job);
                        }
                    }
                }
                this.manager.flushing = false;
                return;
            }
            this.manager.flushing = false;
        }
    }
}
