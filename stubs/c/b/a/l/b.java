// Stand-in for the image loader's file helper as an older build of the code names it.
package c.b.a.l;

import java.io.File;

public final class b {
    private b() {
    }

    /** The file with the name in the folder. */
    public static File a(File dir, String name) {
        return new File(dir, name);
    }

    /** The file with the name in the folder. */
    public static File a(String dir, String name) {
        return new File(dir, name);
    }
}
