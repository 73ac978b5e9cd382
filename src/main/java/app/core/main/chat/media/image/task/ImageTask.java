package app.core.main.chat.media.image.task;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import c.f.b.h.a.b.loader.IntKey;

/**
 * One image to load for a list row, run by a loader pool: the source path, an id, the row's view
 * and the row key the view carried when the task was made. The bitmap is shown only while the
 * view still carries that key (a recycled row shows another item).
 */
public abstract class ImageTask implements Runnable {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final String path;
    public final String id;
    public final WeakReference<ImageView> viewRef;
    public final int pathHashCode;

    public ImageTask(String path, String id, ImageView view, int pathHashCode) {
        this.path = path;
        this.id = id;
        this.viewRef = new WeakReference<>(view);
        this.pathHashCode = pathHashCode;
    }

    /** Whether the task blocks for long (network) and so gets its own thread. */
    public boolean isSynchronous() {
        return false;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    }

    /** Shows the bitmap on the main thread if the view still shows this task's row. */
    public void showBitmap(final Bitmap bitmap) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                ImageView view = viewRef.get();
                if (view == null) {
                    return;
                }
                Object tag = view.getTag();
                if (!(tag instanceof IntKey) || ((IntKey) tag).value == pathHashCode) {
                    view.setImageBitmap(bitmap);
                }
            }
        });
    }

    /** A newer task for the same view replaces an older one in the pool's queue. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageTask)) {
            return false;
        }
        ImageView view = viewRef.get();
        return view != null && view == ((ImageTask) o).viewRef.get();
    }

    @Override
    public int hashCode() {
        ImageView view = viewRef.get();
        return view == null ? 0 : System.identityHashCode(view);
    }
}
