package app.start;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

/**
 * Host fix for Robolectric: the app builds its localized Resources with the public constructor,
 * which takes the JVM's system class loader. On a phone that loader holds the framework; under
 * Robolectric the framework lives in the sandbox's loader, so framework drawables (a ProgressBar's
 * spinner) fail to load. This points the app's Resources at the framework's loader.
 */
public final class HostResources {
    private HostResources() {
    }

    public static void fix(Context context) {
        try {
            Resources resources = context.getApplicationContext().getResources();
            Field loader = Resources.class.getDeclaredField("mClassLoader");
            loader.setAccessible(true);
            loader.set(resources, Resources.class.getClassLoader());
            Field inflater = Resources.class.getDeclaredField("mDrawableInflater");
            inflater.setAccessible(true);
            inflater.set(resources, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
