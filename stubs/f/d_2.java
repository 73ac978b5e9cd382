// Stand-in for okhttp3.Call under its short name.
package f;

import java.io.IOException;

public interface d_2 {
    /** Runs the request now, on the calling thread, and returns its response. */
    y b() throws IOException;

    /** Cancels the request. */
    void cancel();
}
