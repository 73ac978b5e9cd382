// Stand-in for the image loader's AppGlideModule under its short name: the app's hook to set caches.
package c.b.a.p;

import android.content.Context;

import c.b.a.d_2;

public abstract class a {
    /** Changes the builder's settings before the loader is built. */
    public void a(Context context, d_2 builder) {
    }
}
