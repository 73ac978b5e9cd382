// Stand-in for the image loader's Executors under its short name.
package c.b.a.t;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class d_2 {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Runs each task on the main thread. */
    public static final Executor a = MAIN::post;

    private d_2() {
    }
}
