// Stand-in for Play services' task implementation: completed once with a result or an exception.
package c.e.b.b.m;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class g_2<T> extends Task<T> {
    private final Object lock = new Object();
    private boolean complete;
    private T result;
    private Exception exception;
    private final List<Runnable> pending = new ArrayList<>();

    @Override
    public g_2<T> b(OnCompleteListener<T> listener) {
        whenDone(() -> listener.onComplete(this));
        return this;
    }

    private void whenDone(Runnable r) {
        synchronized (lock) {
            if (!complete) {
                pending.add(r);
                return;
            }
        }
        r.run();
    }

    @Override
    public boolean p() {
        synchronized (lock) {
            return complete && exception == null;
        }
    }

    @Override
    public T l() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (exception != null) {
                throw new RuntimeException(exception);
            }
            return result;
        }
    }

    public Exception exception() {
        synchronized (lock) {
            return exception;
        }
    }

    /** Completes the task with the result. */
    public void s(T value) {
        finish(value, null);
    }

    /** Completes the task with the exception. */
    public void r(Exception e) {
        finish(null, e);
    }

    private void finish(T value, Exception e) {
        List<Runnable> run;
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = e;
            run = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : run) {
            r.run();
        }
    }

    /** A task completed, on the executor, with the continuation's result once this one is done. */
    public <R> g_2<R> h(Executor executor, a<T, R> continuation) {
        g_2<R> next = new g_2<>();
        whenDone(() -> executor.execute(() -> {
            try {
                next.s(continuation.a(this));
            } catch (Exception e) {
                next.r(e);
            }
        }));
        return next;
    }
}
