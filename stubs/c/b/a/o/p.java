// Stand-in for the image loader's RequestTracker under its short name: the requests a manager runs.
package c.b.a.o;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class p {
    private final Set<Object> running = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    /** Starts tracking a request. */
    public void a(Object request) {
        running.add(request);
    }

    /** Stops tracking a request. */
    public void b(Object request) {
        running.remove(request);
    }
}
