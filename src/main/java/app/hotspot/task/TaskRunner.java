/*
 * Worker thread that runs the tasks of one queue in order, stopping the sequence at the first task
 * whose result is not a success. A task is chosen under lock but run outside it. Every finished
 * task is posted to the host, and the queue is posted whenever no task can be taken, either
 * because the queue is finished or because it has stalled.
 */
package app.hotspot.task;

import app.connection.DmConnectionManager;

/**
 * Engine to run wifi task.
 */
public class TaskRunner extends Thread {

    public Host host;
    public TaskQueue queue;
    public volatile boolean stopRequested;
    public Object lock;

    public TaskRunner(Host host) {
        super("task_runner");
        this.host = host;
        this.lock = new Object();
    }

    public boolean isIdle() {
        synchronized (this.lock) {
            return this.queue == null;
        }
    }

    @Override
    public void interrupt() {
        // The flag is set before the thread is interrupted, so when the interrupt breaks wait()
        // the loop sees the flag and exits.
        this.stopRequested = true;
        super.interrupt();
    }

    @Override
    public void run() {
        while (!this.stopRequested) {
            WifiTask wifiTask = null;
            synchronized (this.lock) {
                if (this.queue != null) {
                    // A failed current task blocks all further tasks: the branch below then posts
                    // the queue under 2001 and waits, as it also does once index reaches the end
                    // of the list.
                    if (this.queue.current == null || this.queue.current.result.success) {
                        if (this.queue.index < this.queue.tasks.size()) {
                            wifiTask = this.queue.tasks.get(this.queue.index);
                            this.queue.index++;
                            this.queue.current = wifiTask;
                        }
                    }
                }
                if (wifiTask == null) {
                    if (this.queue != null) {
                        ((DmConnectionManager) this.host).postMessage(2001, this.queue);
                    }
                    try {
                        this.lock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            if (wifiTask != null) {
                wifiTask.run();
                DmConnectionManager manager = (DmConnectionManager) this.host;
                // A finished syncable task clears the shared sync state.
                if (wifiTask instanceof SyncState.Syncable) {
                    SyncState syncState = manager.syncState;
                    synchronized (syncState) {
                        syncState.active = false;
                        syncState.done = false;
                        syncState.holder = null;
                    }
                }
                manager.postMessage(2000, wifiTask);
            }
        }
    }

    public interface Host {
    }
}
