// Stand-in for okhttp3.ResponseBody under its short name: hands on to the real okhttp3 body.
package f;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

public final class z implements Closeable {
    public final ResponseBody a;

    z(ResponseBody body) {
        this.a = body;
    }

    /** The whole body as text, in the charset its content type names (UTF-8 by default). */
    public String u() throws IOException {
        return a.string();
    }

    /** The whole body as text, under its long name. */
    public String string() throws IOException {
        return u();
    }

    /** The body's source. */
    public Source k() {
        return new Source(a);
    }

    @Override
    public void close() {
        a.close();
    }

    /** The body's byte source. */
    public static final class Source {
        final ResponseBody body;

        Source(ResponseBody body) {
            this.body = body;
        }

        /** The body's bytes as a stream. */
        public InputStream c() {
            return body.byteStream();
        }
    }
}
