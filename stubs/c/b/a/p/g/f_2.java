// Stand-in for the image loader's SimpleTarget as an older build of the code names it.
package c.b.a.p.g;

import c.b.a.p.h.b;

public abstract class f_2 {
    /** The loaded resource. */
    public abstract void a(Object resource, b transition);
}
