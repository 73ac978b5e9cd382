// Stand-in for androidx.multidex.MultiDex: on this host every class is on one class path, so there is nothing to load.
package androidx.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
