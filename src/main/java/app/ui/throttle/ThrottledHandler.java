/*
 * Runs onThrottled at most once per intervalMs, however often throttle is called, using message 1
 * on this handler. A call made after the interval has passed fires at once. Earlier calls collapse
 * into one delayed message.
 */
package app.ui.throttle;

import android.os.Message;

import app.ui.weak.WeakHandler;

/**
 * <h3>节流器</h3>
 * <p/>
 * 动作节流。
 */
public abstract class ThrottledHandler<T> extends WeakHandler<T> {

    public final String tag = ThrottledHandler.class.getSimpleName();

    public long lastTime;

    public int intervalMs;

    /**
     * Constructor.
     *
     * @param intervalMs time in milliseconds.
     */
    public ThrottledHandler(T obj, int intervalMs) {
        super(obj);
        this.intervalMs = (intervalMs < 0 ? 0 : intervalMs);
    }

    public synchronized void throttle() {

        long now = System.currentTimeMillis();
        long interval = now - this.lastTime;

        // For example, with 500 ms and a last run 200 ms ago, one message is queued for 300 ms.
        // Further calls see it pending and add nothing.
        if (interval < this.intervalMs) {
            if (!this.hasMessages(1)) {
                this.sendEmptyMessageDelayed(1, this.intervalMs - interval);
            }
        } else {
            this.lastTime = System.currentTimeMillis();
            this.removeMessages(1);
            this.sendEmptyMessage(1);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            this.lastTime = System.currentTimeMillis();
            this.onThrottled();
        }
    }

    public abstract void onThrottled();
}
