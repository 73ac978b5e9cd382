/*
 * Queues work on the shared MessageLooper: each send takes a job from ScheduledJob.obtain, turns a
 * delay into an absolute SystemClock.uptimeMillis due time and enqueues it with this handler as
 * target. A worker later runs the job's runnable, else the callback, falling back to
 * dispatchMessage; the cancelled flag keeps to one running message per handler.
 */
package app.message;

import android.os.SystemClock;

public class MessageHandler {
    // set while one of this handler's messages is being run by a worker
    public boolean cancelled;

    public interface MessageCallback {
        boolean handleMessage(ScheduledJob msg);
    }

    public final MessageCallback callback;
    public MessageLooper queue;

    public MessageHandler(MessageCallback callback) {
        this.callback = callback;
        queue = MessageLooper.instance;
    }

    public final boolean sendMessageDelayed(ScheduledJob msg, long delayMillis) {
        // Negative delays are clamped so a job is never due before now; e.g. uptime 1000 with
        // delay 250 gives due time 1250.
        if (delayMillis < 0) {
            delayMillis = 0;
        }
        return sendMessageAtTime(msg, SystemClock.uptimeMillis() + delayMillis);
    }

    public final boolean sendMessageAtTime(ScheduledJob msg, long uptimeMillis) {
        MessageLooper queue = this.queue;
        // With no looper the message is not queued and false is returned.
        if (queue == null) {
            RuntimeException e = new RuntimeException(
                    this + " sendMessageAtTime() called with no thread pool");
            return false;
        }
        return enqueueMessage(msg, uptimeMillis);
    }

    public final boolean post(Runnable r) {
        ScheduledJob msg = ScheduledJob.obtain();
        msg.runnable = r;
        return sendMessageDelayed(msg, 0);
    }

    public final boolean sendEmptyMessage(int what) {
        ScheduledJob msg = ScheduledJob.obtain();
        msg.what = what;
        return sendMessageDelayed(msg, 0);
    }

    /**
     * Runs only when the callback is null or returns false; this default does nothing.
     */
    public void dispatchMessage(ScheduledJob msg) {

    }

    public boolean enqueueMessage(ScheduledJob msg, long when) {
        return queue.enqueueMessage(msg, when, this);
    }

    public final ScheduledJob obtainMessage(int what, int arg1, int arg2, Object obj) {
        ScheduledJob job = ScheduledJob.obtain();
        job.target = this;
        job.what = what;
        job.arg1 = arg1;
        job.arg2 = arg2;
        job.obj = obj;
        return job;

    }

    public final ScheduledJob obtainMessage(int what, Object obj) {
        return obtainMessage(what, 0, 0, obj);
    }
}
