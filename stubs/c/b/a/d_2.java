// Stand-in for the image loader's GlideBuilder under its short name: the caches the loader is built with.
package c.b.a;

import c.b.a.n.m.a0.h_2;

public class d_2 {
    /** Memory cache of decoded bitmaps. */
    public h_2 f;
    /** Disk cache of fetched data. */
    public c.b.a.n.m.a0.d_2 i;
}
