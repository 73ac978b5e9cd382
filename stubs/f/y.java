// Stand-in for okhttp3.Response under its short name: hands on to the real okhttp3 response.
package f;

import java.io.Closeable;

import okhttp3.Response;

public final class y implements Closeable {
    public final Response a;
    /** Status code. */
    public final int q;
    /** Status message. */
    public final String r;
    /** Body. */
    public final z u;
    /** The body, under its long name. */
    public final z body;

    y(Response response) {
        this.a = response;
        this.q = response.code();
        this.r = response.message();
        this.u = response.body() == null ? null : new z(response.body());
        this.body = u;
    }

    /** True for a 2xx status. */
    public boolean d() {
        return a.isSuccessful();
    }

    @Override
    public void close() {
        a.close();
    }

    @Override
    public String toString() {
        return a.toString();
    }
}
