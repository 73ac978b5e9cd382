package app.message;

/**
 * A message for a MessageHandler, queued by MessageLooper in order of when. Jobs are taken from a
 * small pool with obtain and go back to it through recycle once they have run.
 */
public class ScheduledJob {
    private static final int MAX_POOL_SIZE = 50;
    private static final Object poolLock = new Object();
    private static ScheduledJob pool;
    private static int poolSize;

    public int what;
    public int arg1;
    public int arg2;
    public Object obj;
    public Runnable runnable;
    public MessageHandler target;
    /** Due time on the uptime clock. */
    public long when;
    /** The next job in the looper's queue, or in the pool. */
    public ScheduledJob next;
    /** Set while queued or running; a job in use cannot be queued again. */
    public boolean inUse;

    public static ScheduledJob obtain() {
        synchronized (poolLock) {
            if (pool != null) {
                ScheduledJob job = pool;
                pool = job.next;
                job.next = null;
                poolSize--;
                return job;
            }
        }
        return new ScheduledJob();
    }

    public void recycle() {
        what = 0;
        arg1 = 0;
        arg2 = 0;
        obj = null;
        runnable = null;
        target = null;
        when = 0;
        inUse = false;
        synchronized (poolLock) {
            if (poolSize < MAX_POOL_SIZE) {
                next = pool;
                pool = this;
                poolSize++;
            }
        }
    }

    @Override
    public String toString() {
        return "ScheduledJob{what=" + what + ", arg1=" + arg1 + ", arg2=" + arg2 + ", when=" + when + "}";
    }
}
