/*
 * Runs image tasks on a fixed set of worker threads that start in the constructor and share one
 * synchronized queue. submit adds a task at the tail, moving it there if it is already queued, and
 * wakes the workers when any of them has used up its timed waits. Each worker waits while the
 * queue is empty or the shared paused flag is set, then takes the head task and runs it.
 */
package c.f.b.h.a.b.loader;

import app.core.main.chat.media.image.task.ImageTask;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ThreadPool {
    public WorkerThread[] workers;
    public int taskCount = 0;
    public final static int coreCount = Runtime.getRuntime().availableProcessors();

    public ThreadPool(String id) {
        final List<ImageTask> taskList = Collections.synchronizedList(new LinkedList<ImageTask>());
        queue = taskList;
        paused = new AtomicBoolean(false);

        int c = coreCount;
        // Caps the worker count at 2 whatever the id, so 8 cores give 2 workers and 1 core gives
        // 1.
        if (("AsyncImageLoader-network".equals(id) && c > 2) || (c > 2)) {
            c = 2;
        }
        workers = new WorkerThread[c];
        for (int i = 0; i < c; i++) {
            WorkerThread wt = new WorkerThread();
            wt.setName("DmThreadPool-" + id + i);
            workers[i] = wt;
        }
    }

    public final List<ImageTask> queue;

    public AtomicBoolean paused;

    public void submit(ImageTask task) {
        synchronized (queue) {
            taskCount++;
            // Removing an equal task first means a resubmitted task moves to the tail instead of
            // being queued twice; equality is whatever ImageTask defines.
            if (queue.contains(task)) {
                queue.remove(task);
            }
            queue.add(task);

            // wake the workers only if one of them is waiting without a timeout
            boolean hasIdle = false;
            for (WorkerThread wt : workers) {
                // A worker at zero has used up its timed waits and blocks in wait() with no
                // timeout, so only notifyAll can wake it.
                if (wt.idleRounds <= 0) {
                    hasIdle = true;
                    break;
                }
            }

            if (hasIdle) {
                queue.notifyAll();
            }
        }
    }

    public class WorkerThread extends Thread {
        public boolean running = true;
        /**
         * Counts the 500 ms timed waits left before the worker blocks with no timeout; it is reset
         * to 4 whenever the worker takes a task.
         */
        public int idleRounds = 4;

        public WorkerThread() {
            setPriority(Thread.NORM_PRIORITY);
            start();
        }

        @Override
        public void run() {
            while (running) {
                try {
                    while (queue.isEmpty() || paused.get()) {
                        try {
                            if (!running) {
                                return; // exit
                            }
                            synchronized (queue) {
                                if (idleRounds > 0) {
                                    idleRounds--;
                                    queue.wait(500);
                                } else {
                                    queue.wait();
                                }
                            }
                        } catch (InterruptedException e) {
                        }
                    }

                    ImageTask t = null;
                    if (queue.size() > 0) {
                        synchronized (queue) {
                            if (queue.size() > 0)
                                t = queue.remove(0);
                        }
                    }
                    if (t != null) {
                        idleRounds = 4;
                        try {
                            // When isSynchronous() returns true the task gets its own new thread;
                            // otherwise it runs on this worker.
                            if(t.isSynchronous()) {
                                Thread thr = new Thread(t);
                                thr.start();
                            } else {
                                t.run();
                            }
                        } catch (Exception e) {
                            String message = "Exception:" + e;
                        }
                    }
                } catch (Exception e) {
                    String message = "Exception last:" + e;
                }
            }
        }
    }
}
