// Stand-in for the image loader's RequestOptions as an older build of the code names it: hands on to the options (c.b.a.r.f_2).
package c.b.a.p;

public class d_2 {
    public final c.b.a.r.f_2 options = new c.b.a.r.f_2();

    /** The drawable shown when the load fails. */
    public d_2 b(int resourceId) {
        options.h(resourceId);
        return this;
    }

    /** The drawable shown while the image loads. */
    public d_2 a(int resourceId) {
        options.p(resourceId);
        return this;
    }

    /** Loads at this size. */
    public d_2 a(int width, int height) {
        options.o(width, height);
        return this;
    }

    /** Locks the options. */
    public d_2 b() {
        options.b();
        return this;
    }

    /** The signature mixed into the cache key. */
    public d_2 a(c.b.a.l.c_2 signature) {
        options.t(signature);
        return this;
    }
}
