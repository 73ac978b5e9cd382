// Stand-in for the image loader's file helper under its short name.
package c.b.a.n;

import java.io.File;

public final class b_2 {
    private b_2() {
    }

    /** The file at the path. */
    public static File p(String path) {
        return new File(path);
    }
}
