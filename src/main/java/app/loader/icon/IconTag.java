package app.loader.icon;

import java.lang.ref.WeakReference;

/**
 * Kept as a view's tag while an IconTask fills it, so a recycled row can find and cancel it.
 */
public class IconTag {
    public final WeakReference<IconTask> taskRef;

    public IconTag(IconTask task) {
        this.taskRef = new WeakReference<>(task);
    }
}
