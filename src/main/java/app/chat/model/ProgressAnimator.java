/*
 * Produces a progress value that keeps slowing as it rises toward 0.9, and hands it to the
 * registered listeners. start() resets the timing and calls advance(), which schedules itself
 * again every 50 ms through the shared handler. This continues until stop() clears startTime,
 * removes pending ticks and reports 1.0. Progress is delivered directly on the main thread and
 * posted through the handler from other threads, and message codes other than the two it knows
 * reach listeners as events.
 */
package app.chat.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

public class ProgressAnimator implements Handler.Callback {

    private static final int MSG_TICK = 1000;
    private static final int MSG_PROGRESS = MSG_TICK + 1;
    public static ProgressAnimator instance;
    public long startTime = 0L;
    public Handler handler = new Handler(this);
    public int interval;
    public int baseInterval = 2000;
    public float progressThreshold = 0.7f;
    public CopyOnWriteArrayList<ProgressListener> listeners = new CopyOnWriteArrayList();
    public int tick;

    public static ProgressAnimator getInstance() {
        if (instance == null) {
            instance = new ProgressAnimator();
        }
        return instance;
    }

    public final void advance() {
        long time = SystemClock.elapsedRealtime();
        // Fraction of the current interval that has passed since startTime: with the default 2000
        // ms interval, 1000 ms gives 0.5.
        float progress = (float) (time - startTime) / interval;
        // Past the threshold, double the interval so the progress keeps slowing down
        if (progress >= progressThreshold) {
            interval *= 2;
            // Moving startTime back keeps progress continuous. At 0.7 with a 2000 ms interval, the
            // interval becomes 4000 and startTime is set 2800 ms back, so the next tick still sees
            // about 0.7.
            startTime = time - (long) (interval * progress);
            progressThreshold += 0.1;
        }

        if (progress < 1.0) {
            handler.sendEmptyMessageDelayed(MSG_TICK, 50L);
        }
        // Ticks never report more than 0.9 to listeners; only stop() reports 1.0.
        notifyProgress(progress > 0.9f ? 0.9f : progress);
    }

    public final void notifyProgress(final float progress) {
        boolean isInMainThread = Looper.getMainLooper().getThread() == Thread.currentThread();

        if (isInMainThread) {
            for (ProgressListener listener : listeners) {
                listener.onProgress(progress);
            }
        } else {
            handler.sendMessage(handler.obtainMessage(MSG_PROGRESS, progress));
        }
    }

    public void start() {
        interval = baseInterval;
        progressThreshold = 0.7f;
        startTime = SystemClock.elapsedRealtime();
        advance();
    }

    public void stop() {
        startTime = 0L;
        handler.removeMessages(MSG_TICK);
        notifyProgress(1.0f);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_TICK) {
            // A zero startTime means stop() has run, so a tick that arrives late is dropped.
            if (startTime != 0L) {
                advance();
            }
        } else if (msg.what == MSG_PROGRESS) {
            for (ProgressListener listener : listeners) {
                listener.onProgress((float) msg.obj);
            }
        } else {
            for (ProgressListener listener : listeners) {
                listener.onEvent(msg.what);
            }
        }
        return true;
    }

    public interface ProgressListener {

        void onProgress(float progress);

        void onEvent(int event);
    }
}
