// Stand-in for Firebase's event logger (plain: events go to the log only).
package c.e.e.x;

import android.content.Context;
import android.util.Log;

public final class i0 {
    private i0() {
    }

    /** Logs an event with its value. */
    public static void h(Context context, String event, String value) {
        Log.i("Event", event + ": " + value);
    }
}
