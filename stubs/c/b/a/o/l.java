// Stand-in for the image loader's Lifecycle under its short name: whether the screen a manager serves is gone.
package c.b.a.o;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class l {
    private final Context context;

    public l(Context context) {
        this.context = context;
    }

    /** True once the activity behind the context is finishing or destroyed. */
    public boolean a() {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                Activity activity = (Activity) c;
                return activity.isDestroyed();
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return false;
    }
}
