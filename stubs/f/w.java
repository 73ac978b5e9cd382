// Stand-in for okhttp3.Request under its short name: hands on to the real okhttp3 class.
package f;

import okhttp3.Request;

public final class w {
    public final Request a;

    w(Request request) {
        this.a = request;
    }

    @Override
    public String toString() {
        return a.toString();
    }

    /** Request.Builder. */
    public static final class a {
        String a;
        String b = "GET";
        public q.a c_4 = new q.a();
        x d;

        /** The URL to request. */
        public a g(String url) {
            this.a = url;
            return this;
        }

        /** Adds a header line. */
        public a a(String name, String value) {
            c_4.a(name, value);
            return this;
        }

        /** A GET request. */
        public a c() {
            return e("GET", null);
        }

        /** The method and, for POST, PUT and such, the body. */
        public a e(String method, x body) {
            this.b = method;
            this.d = body;
            return this;
        }

        /** Builds the request. */
        public w b() {
            Request.Builder builder = new Request.Builder()
                    .url(a)
                    .headers(c_4.b().a)
                    .method(b, d == null ? null : d.a);
            return new w(builder.build());
        }
    }
}
