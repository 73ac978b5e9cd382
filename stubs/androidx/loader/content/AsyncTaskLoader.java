// Stand-in for androidx.loader.content.AsyncTaskLoader: runs loadInBackground on a worker thread and delivers the result on the main looper.
package androidx.loader.content;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AsyncTaskLoader<D> extends Loader<D> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "AsyncTaskLoader");
        t.setDaemon(true);
        return t;
    });

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** the load in progress; a newer one makes an older result be dropped */
    private Object mTask;

    public AsyncTaskLoader(Context context) {
        super(context);
    }

    public abstract D loadInBackground();

    public void onCanceled(D data) {
    }

    @Override
    protected void onForceLoad() {
        cancelLoad();
        final Object task = new Object();
        mTask = task;
        EXECUTOR.execute(() -> {
            D result = null;
            try {
                result = loadInBackground();
            } finally {
                final D data = result;
                mHandler.post(() -> finish(task, data));
            }
        });
    }

    private void finish(Object task, D data) {
        if (mTask != task || isAbandoned() || isReset()) {
            onCanceled(data);
            return;
        }
        mTask = null;
        deliverResult(data);
    }

    @Override
    protected boolean onCancelLoad() {
        boolean running = mTask != null;
        mTask = null;
        return running;
    }
}
