// Stand-in for the image loader's RequestManager under its short name: starts requests for one screen or for the app.
package c.b.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;

import c.b.a.o.l;
import c.b.a.o.p;
import c.b.a.r.f_2;

public class j extends g_2 {
    public final c_2 p;
    public final Context q;
    public final l lifecycle;
    public final p tracker;
    private f_2 defaultOptions;

    public j(c_2 glide, l lifecycle, p requestTracker, Context context) {
        this.p = glide;
        this.lifecycle = lifecycle;
        this.tracker = requestTracker;
        this.q = context;
    }

    f_2 defaultOptions() {
        return defaultOptions;
    }

    /** A builder whose result is of the given class (Bitmap, Drawable or File). */
    public <R> i_2<R> j(Class<R> resourceClass) {
        return new i_2<>(p, this, resourceClass, q);
    }

    /** A builder that loads a Bitmap. */
    public i_2<Bitmap> k() {
        return j(Bitmap.class);
    }

    /** A builder that loads a Drawable. */
    public i_2<Drawable> l() {
        return j(Drawable.class);
    }

    public i_2<Drawable> n(Uri uri) {
        return l().K(uri);
    }

    public i_2<Drawable> o(File file) {
        return l().L(file);
    }

    public i_2<Drawable> p(Object model) {
        return l().M(model);
    }

    public i_2<Drawable> q(String model) {
        return l().N(model);
    }

    @Override
    public c.b.a.f_2 d() {
        return new c.b.a.f_2(this, Bitmap.class);
    }

    @Override
    public c.b.a.f_2 e() {
        return new c.b.a.f_2(this, Drawable.class);
    }

    /** Options that every later builder of this manager starts with. */
    public void t(f_2 requestOptions) {
        defaultOptions = requestOptions == null ? null : requestOptions.d_5();
    }
}
