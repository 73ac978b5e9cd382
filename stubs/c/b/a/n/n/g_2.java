// Stand-in for the image loader's GlideUrl under its short name: a URL model with its cache key.
package c.b.a.n.n;

public class g_2 {
    private final String url;

    public g_2(String url) {
        this.url = url;
    }

    /** The key the fetched data is cached under. */
    public String c() {
        return url;
    }

    @Override
    public String toString() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof g_2 && c().equals(((g_2) o).c());
    }

    @Override
    public int hashCode() {
        return c().hashCode();
    }
}
