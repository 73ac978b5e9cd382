// Stand-in for the image loader's DiskCacheStrategy under its short name: whether fetched data is kept on disk.
package c.b.a.n.m;

public class i_2 {
    /** Keeps the fetched data on disk. */
    public static final i_2 a = new i_2(true);
    /** Keeps nothing on disk. */
    public static final i_2 b = new i_2(false);

    /** Whether fetched source data is written to the disk cache. */
    public final boolean cachesData;

    protected i_2(boolean cachesData) {
        this.cachesData = cachesData;
    }
}
