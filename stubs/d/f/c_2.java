// Stand-in for Kotlin's collection helpers under their short name.
package d.f;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class c_2 {
    private c_2() {
    }

    /** A new mutable list with the collection's elements. */
    public static <T> List<T> i(Collection<? extends T> items) {
        return new ArrayList<>(items);
    }
}
