/*
 * Schedules download tasks using two synchronized lists, active and waiting. enqueue starts
 * priority-1 tasks at once. It gives other tasks status 8, parks them and calls startWaiting.
 * startWaiting promotes the first waiting task that fits its limit: maxActive over active tasks
 * with nonzero net, or maxPerKey over active tasks on the same device. startTask records status 9
 * and hands the task to a BatchDownloader or DmFileDownloader worker. Status writes go to both the
 * task's content uri and store, which the constructor leaves null and must be set before any task
 * is queued.
 */
package app.download.batch;

import android.content.ContentValues;
import android.content.Context;

import com.brivanix.transfer.download.DmFileDownloader;

import app.transfer2.TransferWorker;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DownloadQueue {
    public List<DownloadTask> activeTasks;
    public List<DownloadTask> waitingTasks;
    /**
     * Receives task change notifications and row updates; it is not set by the constructor.
     */
    public TransferWorker store;
    public int maxActive;
    /**
     * Cap on active tasks sharing one device string, applied to tasks whose net is 0.
     */
    public int maxPerKey;
    public TaskCallback callback;
    public Context context;

    public DownloadQueue(Context context, TaskCallback callback, int maxActive, int maxPerKey) {
        activeTasks = Collections.synchronizedList(new LinkedList<DownloadTask>());
        waitingTasks = Collections.synchronizedList(new LinkedList<DownloadTask>());
        this.maxActive = maxActive;
        this.maxPerKey = maxPerKey;
        this.callback = callback;
        this.context = context;
    }

    /**
     * 加入下载
     */
    public void enqueue(DownloadTask task) {
        // A task already queued or running is ignored, matched by the task's own equality.
        if (activeTasks.contains(task) || waitingTasks.contains(task))
            return;

        // Priority 1 bypasses both limits and starts immediately.
        if (task.priority == 1) {
            startTask(task);
            store.notifyTaskChanged(task);
        } else {
            setStatus(task, 8);
            store.notifyTaskChanged(task);
            // 放入等待队列
            waitingTasks.add(task);
            startWaiting();
        }
    }

    /**
     * 取出指定的任务。
     */
    public DownloadTask takeTask(long id) {
        // A matching active task is cancelled but left in activeTasks; a matching waiting task is
        // removed and its temp file deleted.
        synchronized (activeTasks) {
            for (DownloadTask task : activeTasks) {
                if (task.rowId == id) {
                    task.cancel();
                    return task;
                }
            }
        }

        synchronized (waitingTasks) {
            for (DownloadTask task : waitingTasks) {
                if (task.rowId == id) {
                    waitingTasks.remove(task);
                    task.deleteTempFile();
                    return task;
                }
            }
        }
        return null;
    }

    public final void startTask(DownloadTask task) {
        boolean started = true;
        // A task that is already running gets no second worker and is not added again; the next
        // waiting task is tried instead.
        if (task.running) {
            started = false;
        } else {
            // Writes the status only when it changes, to avoid a redundant provider update.
            if (task.status != 9) {
                task.status = 9;
                ContentValues values = new ContentValues();
                values.put("status", task.status);
                context.getContentResolver().update(task.uri, values, null, null);
                store.updateTask(task.rowId, values);
            }

            TaskCallback listener = callback;

            // Clears stopState and the old response so a cancel from an earlier run does not stop
            // the new worker.
            task.stopState = 0;
            task.currentResponse = null;
            task.running = true;
            // isDir values 1 and 2 use BatchDownloader's worker; every other value uses
            // DmFileDownloader's thread.
            if (task.isDir == 1 || task.isDir == 2) {
                task.workerThread = new BatchDownloader(task.context, task, listener).worker;
            } else {
                task.workerThread = new DmFileDownloader(task.context, task, listener).downloadThread;
            }
        }

        if (started) {
            activeTasks.add(task);
        } else {
            // 尝试下一个任务
            startWaiting();
        }
    }

    /**
     * 暂停指定的任务。
     */
    public void pauseTask(DownloadTask task) {
        // Only clears the running flag and frees the slot; this method itself does not interrupt
        // the worker.
        task.running = false;
        activeTasks.remove(task);
        // 尝试下一个任务
        startWaiting();
    }

    /**
     * 取消指定的任务，但不删除临时文件。
     */
    public DownloadTask cancelTask(long id) {
        // Under the task's lock it sets stopState to 1, disconnects the live response and
        // interrupts the worker; the task stays in activeTasks.
        synchronized (activeTasks) {
            for (DownloadTask task : activeTasks) {
                if (task.rowId == id) {
                    synchronized (task) {
                        task.stopState = 1;
                        if (task.currentResponse != null) {
                            task.currentResponse.disconnect();
                        }
                        if (task.workerThread != null) {
                            task.workerThread.interrupt();
                        }
                    }
                    return task;
                }
            }
        }

        // A waiting match is dropped, but the method still returns null because only active tasks
        // are returned.
        synchronized (waitingTasks) {
            for (DownloadTask task : waitingTasks) {
                if (task.rowId == id) {
                    waitingTasks.remove(task);
                    break;
                }
            }
        }

        return null;
    }

    /**
     * Starts at most one task per pass, then recurses and returns. This is because removing from
     * the list during the for-each makes its iterator unusable. For example, with maxPerKey 2 and
     * two active tasks on device "A", a waiting "A" task is skipped and a later "B" task starts.
     */
    public final void startWaiting() {
        synchronized (waitingTasks) {
            for (DownloadTask task : waitingTasks) {
                if (task.net != 0) {
                    // 检查是否能开始下载
                    int wifiCount = 0;
                    synchronized (activeTasks) {
                        for (DownloadTask atask : activeTasks) {
                            if (atask.net != 0) {
                                wifiCount++;
                            }
                        }
                    }

                    if (wifiCount < maxActive) {
                        waitingTasks.remove(task);
                        startTask(task);
                        // Recursion re-enters the waitingTasks lock, which Java monitors allow.
                        startWaiting();
                        return;
                    }
                } else {
                    // 检查是否能开始下载。计算已激活的任务数量。
                    String key = task.device;
                    int count = 0;
                    synchronized (activeTasks) {
                        for (DownloadTask atask : activeTasks) {
                            // Tasks with net 0 need a non-null device string, since it is compared
                            // here.
                            if (key.equals(atask.device)) {
                                count++;
                            }
                        }
                    }

                    if (count < maxPerKey) {
                        waitingTasks.remove(task);
                        startTask(task);
                        startWaiting();
                        return;
                    }
                }
            }
        }
    }

    public void noteKey(String key) {

    }

    /**
     * Same dual write as startTask, to the content uri and to store, skipped when the status is
     * unchanged.
     */
    public final void setStatus(DownloadTask task, int status) {
        if (task.status != status) {
            task.status = status;
            ContentValues values = new ContentValues();
            values.put("status", status);
            context.getContentResolver().update(task.uri, values, null, null);
            store.updateTask(task.rowId, values);
        }
    }

    /**
     * Waiting tasks are dropped with no status change; active tasks are paused before the list is
     * emptied.
     */
    public void clearAll() {
        waitingTasks.clear();

        synchronized (activeTasks) {
            for (DownloadTask task : activeTasks) {
                task.pause();
            }
        }
        activeTasks.clear();
    }

    /**
     * An active match keeps its place and is paused with the new net; a waiting match is removed
     * and gets status 11.
     */
    public void stopTask(long id, int net) {
        synchronized (activeTasks) {
            for (DownloadTask task : activeTasks) {
                if (task.rowId == id) {
                    task.net = net;
                    task.pause();
                }
            }
        }

        synchronized (waitingTasks) {
            for (DownloadTask task : waitingTasks) {
                if (task.rowId == id) {
                    waitingTasks.remove(task);
                    task.net = net;
                    setStatus(task, 11);
                    break;
                }
            }
        }
    }
}
