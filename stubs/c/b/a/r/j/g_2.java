// Stand-in for the image loader's SimpleTarget under its short name: receives the loaded resource.
package c.b.a.r.j;

import android.graphics.drawable.Drawable;

import c.b.a.r.k.b_2;

public abstract class g_2 {
    /** The loaded resource (a Bitmap, a Drawable or a File, as the request asked). */
    public abstract void b(Object resource, b_2 transition);

    /** The load failed; the error drawable when the options name one. */
    public void d(Drawable errorDrawable) {
    }
}
