package app.loader.thumbnail;

import java.lang.ref.WeakReference;

/**
 * Kept as a view's tag while a ThumbnailTask fills it, so a recycled row can find and cancel it.
 */
public class ThumbnailTag {
    public final WeakReference<ThumbnailTask> taskRef;

    public ThumbnailTag(ThumbnailTask task) {
        this.taskRef = new WeakReference<>(task);
    }
}
