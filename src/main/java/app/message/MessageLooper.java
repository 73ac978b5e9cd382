/*
 * Schedules handler messages on a small thread pool. Jobs sit in a linked list sorted by due time;
 * a dispatcher thread, started on the first enqueue for a non-busy handler, and up to four workers
 * share one fair ReentrantLock, each waiting on its own condition. The dispatcher takes the first
 * due job whose handler is not busy, hands it to an idle worker or starts one, then unlinks it. A
 * worker runs the job outside the lock, clears the handler's busy flag and signals the dispatcher;
 * while other workers remain, one idle for 30 s exits.
 */
package app.message;

import android.os.SystemClock;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MessageLooper {

    /**
     * Total idle time after which a worker leaves the pool, provided another worker remains.
     */
    private static final long WORKER_IDLE_TIMEOUT = 30000;

    /**
     * How long a due job may wait, with every worker busy, before a third or fourth worker is
     * started.
     */
    private static final long WORKER_SWITCH_TIMEOUT = 5000;

    /**
     * About a year, so such waits end in practice only when the condition is signalled.
     */
    private static final long FROCE_WAIT_TIMEOUTE = 31536000000L;

    private static final int MAX_WORKERS = 4;

    public class DispatchThread extends Thread {

        public long wakeTime;

        public Condition condition;

        public DispatchThread(Lock lock) {
            super("mdt");
            this.condition = lock.newCondition();
        }

        /**
         * Condition.await releases the looper lock while waiting; a time already reached returns
         * at once. wakeTime lets enqueueMessage skip the signal when a new job is not due earlier.
         */
        public void waitUntil(long when) {
            long timeout = when - SystemClock.uptimeMillis();
            if (timeout <= 0) {
                return;
            }
            wakeTime = when;
            try {
                condition.await(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
            }
        }

        public void run() {
            Lock lock = MessageLooper.this.lock;
            List<WorkerThread> workers = MessageLooper.this.workers;
            long now = 0;
            lock.lock();
            try {
                while (true) {
                    now = SystemClock.uptimeMillis();
                    ScheduledJob job = MessageLooper.this.head;
                    ScheduledJob compact = null;
                    // skip leading messages whose target is busy on a worker
                    if(job != null && job.target.cancelled) {
                        ScheduledJob t;
                        ScheduledJob p = job;
                        do {
                            t = p.next;
                            if (t != null && t.target.cancelled) {
                                p = t;
                            } else {
                                break;
                            }
                        } while (true);
                        // job becomes the first job after the busy run, or null, and compact the
                        // last busy job, so job can be unlinked mid-list; e.g. A(busy)→B(busy)→C
                        // gives job C, compact B.
                        job = t;
                        compact = p;
                    }

                    if (job != null) {
                        // A job not yet due makes the dispatcher sleep until its time, then
                        // re-read the head, since an earlier job or a freed handler may have
                        // arrived.
                        if (now < job.when) {
                            long nextWakeTime = job.when;

                            waitUntil(nextWakeTime);
                            continue; //从while循环开始进行下一轮
                        }
                        boolean dispatched = false;
                        for (WorkerThread worker : workers) {
                            if (worker.assign(job)) {
                                dispatched = true;
                                break;
                            }
                        }
                        // An unassigned job is handled by pool size: under two workers one starts
                        // at once; under four, one starts once the job is 5 s overdue; at four,
                        // the dispatcher waits for a signal. E.g. due 10000, now 12000, two busy
                        // workers: sleep until 15000, then start a third.
                        if (!job.target.cancelled) {
                            if (workerCount < 2) {
                                newWorker(job);
                                dispatched = true;
                            } else if (workerCount < MAX_WORKERS && now-job.when >= WORKER_SWITCH_TIMEOUT) {
                                newWorker(job);
                                dispatched = true;
                            } else if (workerCount >= MAX_WORKERS) {
                                waitUntil(SystemClock.uptimeMillis() + FROCE_WAIT_TIMEOUTE);
                            } else {
                                long waitUntil = job.when+WORKER_SWITCH_TIMEOUT;
                                waitUntil(waitUntil);
                            }
                        }
                        // Only a dispatched job is unlinked; otherwise it keeps its place and is
                        // retried on the next pass.
                        if (dispatched) {
                            if (compact != null) {
                                compact.next = job.next;
                            } else {
                                MessageLooper.this.head = job.next;
                            }
                            job.next = null;
                        }
                    } else {
                        waitUntil(SystemClock.uptimeMillis() + FROCE_WAIT_TIMEOUTE);
                    }
                }
            } finally {
                MessageLooper.this.lock.unlock();
            }
        }
    }

    public class WorkerThread extends Thread {
        public long idleTime;
        public ScheduledJob current;
        public Lock workerLock;
        public Condition workerCondition;
        public boolean exited;

        public WorkerThread(Lock lock) {
            super("ght");
            workerLock = lock;
            this.workerCondition = lock.newCondition();
        }

        /**
         * Called with the looper lock held, which Condition.signal needs. Marking the handler busy
         * first keeps the dispatcher from giving its other messages to another worker.
         */
        public boolean assign(ScheduledJob msg) {
            if (exited || current != null) {
                return false;
            }
            msg.target.cancelled = true; //再分配任务之前锁定消息
            current = msg;
            workerCondition.signal();
            return true;
        }

        @Override
        public void run() {
            while (true) {
                ScheduledJob me = null;
                workerLock.lock();
                try {
                    me = current;
                    if (me == null) {
                        // idleTime adds up across waits and is reset only after a job runs, so the
                        // budget is 30 s of total idleness; e.g. 20 s already waited leaves a 10 s
                        // wait.
                        long timeout = WORKER_IDLE_TIMEOUT - idleTime;
                        if (timeout <= 0) {
                            boolean found = false;
                            MessageLooper lp = MessageLooper.this;
                            // The last remaining worker does not exit; it just waits another full
                            // period.
                            if (lp.workerCount > 1) {
                                lp.workerCount--;
                                lp.workers.remove(this);
                                found = true;
                            }
                            if (found) {
                                exited = true;
                                return;
                            }
                            timeout = WORKER_IDLE_TIMEOUT;
                        }
                        long beforeIdle = SystemClock.uptimeMillis();
                        try {
                            workerCondition.await(timeout, TimeUnit.MILLISECONDS);
                        } catch (InterruptedException e) {

                        }
                        long afterIdle = SystemClock.uptimeMillis();
                        idleTime += (afterIdle - beforeIdle);
                        me = current;
                    }
                } finally {
                    workerLock.unlock();
                }
                if(exited) {
                    return;
                }
                // The job runs with no lock held, so the dispatcher and senders are not blocked by
                // it; a runnable takes precedence over the handler's callback.
                if (me != null) {
                    idleTime = 0;
                    String s = "msg:   " + me;
                    MessageHandler target = me.target;
                    if (me.runnable != null) {
                        me.runnable.run();
                    } else {
                        if (!(target.callback != null && target.callback.handleMessage(me))) {
                            target.dispatchMessage(me);
                        }
                    }
                    MessageLooper lp = MessageLooper.this;
                    lp.lock.lock();
                    try {
                        // Clearing current and the busy flag under the lock, then signalling, lets
                        // the dispatcher pick up this handler's skipped messages or give this
                        // worker new work.
                        current = null;
                        target.cancelled = false;
                        lp.dispatchThread.condition.signal();
                    } finally {
                        lp.lock.unlock();
                    }
                    me.recycle();
                }
            }
        }
    }

    public static MessageLooper instance = new MessageLooper();
    public List<WorkerThread> workers = new LinkedList<>();
    public DispatchThread dispatchThread;
    public ScheduledJob head;
    public int workerCount;

    public Lock lock;
    public MessageLooper() {
        lock = new ReentrantLock(true);
    }

    private void newWorker(ScheduledJob job) {
        // The worker starts before assign, but reads current only under the lock, which the
        // calling dispatcher holds until assign is done.
        WorkerThread worker = new WorkerThread(lock);
        workerCount++;
        workers.add(worker);
        worker.start();
        worker.assign(job);
    }

    boolean enqueueMessage(ScheduledJob msg, long when, MessageHandler handler) {
        msg.target = handler;
        if (msg.target == null) {
            throw new IllegalArgumentException("Message must have a target.");
        }
        if (msg.inUse) {
            throw new IllegalStateException(msg + " This message is already in use.");
        }
        final Lock lock = this.lock;
        lock.lock();
        try {

            msg.inUse = true;
            msg.when = when;
            ScheduledJob p = head;
            // A when of 0 or one before the head goes first; otherwise the job goes after every
            // job with the same or an earlier time, so equal times keep send order: 100, 200, 200
            // plus a new 200 puts it after both 200s.
            if (p == null || when == 0 || when < p.when) {
                msg.next = p;
                head = msg;
            } else {
                ScheduledJob prev;
                for (;;) {
                    prev = p;
                    p = p.next;
                    if (p == null || when < p.when) {
                        break;
                    }
                }
                msg.next = p; // invariant: p == prev.next
                prev.next = msg;
            }
            // a busy target's messages are picked up once its worker finishes and signals
            if (!msg.target.cancelled) {
                if (dispatchThread == null) {
                    dispatchThread = new DispatchThread(lock);
                    dispatchThread.start();
                }
                // The dispatcher is signalled only if it has never slept or the new job is due
                // before its recorded wake time.
                if (dispatchThread.wakeTime == 0 || msg.when < dispatchThread.wakeTime) {
                    dispatchThread.condition.signal();
                }
            }
        } finally {
            lock.unlock();
        }
        return true;
    }
}
