/*
 * Runs upload TransferTasks with at most maxConcurrent in the running list, queueing the rest in
 * pending. enqueue ignores tasks already queued, starts priority 1 tasks at once without checking
 * the cap, and otherwise marks the task status 8 in its provider row before queueing it. start
 * marks status 9, creates an Uploader with the shared listener and records the task as running;
 * finish must be called when an upload ends so the slot is freed and scheduleNext can pull the
 * next pending task.
 */
package app.chat.send;

import android.content.ContentValues;
import android.content.Context;

import chat.upload.TransferTask;
import chat.upload.UploadListener;
import chat.upload.Uploader;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TransferScheduler {

    public UploadListener listener;
    public int maxConcurrent;
    public List<TransferTask> running = Collections.synchronizedList(new LinkedList<>());
    public List<TransferTask> pending = Collections.synchronizedList(new LinkedList<>());
    public Context context;

    public TransferScheduler(Context context, UploadListener listener, int maxConcurrent) {
        this.maxConcurrent = maxConcurrent;
        this.listener = listener;
        this.context = context;
    }

    public void enqueue(TransferTask task) {
        // contains relies on TransferTask equality, so a second enqueue of the same task is a
        // no-op.
        if (running.contains(task) || pending.contains(task)) {
            return;
        }
        if (task.priority == 1) {
            start(task);
            return;
        }
        if (task.status != 8) {
            task.status = 8;
            ContentValues values = new ContentValues();
            values.put("status", task.status);
            context.getContentResolver().update(task.uri, values, null, null);
        }
        pending.add(task);
        scheduleNext();
    }

    /**
     * A running match is only flagged canceled and stays in running until finish; a pending match
     * is removed from the queue and returned.
     */
    public TransferTask findTask(long fileSeq) {
        for (TransferTask run : running) {
            if (run.id == fileSeq) {
                run.canceled = true;
                return run;
            }
        }
        Iterator<TransferTask> it = pending.iterator();
        while (it.hasNext()) {
            TransferTask pend = it.next();
            if (pend.id == fileSeq) {
                it.remove();
                return pend;
            }
        }
        return null;
    }

    public final void start(TransferTask task) {
        UploadListener listener = this.listener;
        boolean doing = false;
        // paused serves as the started flag here: a task already marked paused is not started
        // again, and the slot goes to the next pending task.
        if (!task.paused) {
            if (task.status != 9) {
                task.status = 9;
                ContentValues values = new ContentValues();
                values.put("status", task.status);
                context.getContentResolver().update(task.uri, values, null, null);
            }
            // Set before the Uploader is created, so a second start of the same task skips it.
            task.paused = true;
            new Uploader(context, task, listener);
            doing = true;
        }
        if (doing) {
            running.add(task);
        } else {
            scheduleNext();
        }
    }

    public void finish(TransferTask task) {
        // Clearing paused lets this task be started again if it is enqueued later.
        task.paused = false;
        running.remove(task);
        ////每次完成后,查看是否有最新任务需要启动
        scheduleNext();
    }

    public final void scheduleNext() {
        // Nothing starts while the running list is at the cap.
        if (running.size() >= maxConcurrent) {
            return;
        }
        Iterator<TransferTask> it = pending.iterator();
        while (it.hasNext()) {
            TransferTask next = it.next();
            if (running.size() < maxConcurrent) {
                //当任务未达到上限时,添加进去等待执行
                it.remove();
                // The iterator is abandoned after one start and the recursive call walks pending
                // from the top; with cap 2, nothing running and pending A, B, C, the calls start
                // A, then B, then return at the cap leaving C queued.
                start(next);
                scheduleNext();
                break;
            }
        }
    }
}
