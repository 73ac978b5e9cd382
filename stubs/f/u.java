// Stand-in for okhttp3.OkHttpClient under its short name: hands on to the real okhttp3 client.
package f;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class u {
    public final OkHttpClient a_2;

    public u() {
        this(new b_2());
    }

    public u(b_2 builder) {
        this.a_2 = builder.a_2.build();
    }

    /** A call that runs the request with this client. */
    public d_2 a(w request) {
        return new v(a_2.newCall(request.a), request);
    }

    /** OkHttpClient.Builder. */
    public static final class b_2 {
        final OkHttpClient.Builder a_2;

        public b_2() {
            a_2 = new OkHttpClient.Builder();
        }

        /** A builder that starts from the settings of an existing client. */
        public b_2(u client) {
            a_2 = client.a_2.newBuilder();
        }

        /** Connect timeout. */
        public b_2 a(long timeout, TimeUnit unit) {
            a_2.connectTimeout(timeout, unit);
            return this;
        }

        /** Read timeout. */
        public b_2 b(long timeout, TimeUnit unit) {
            a_2.readTimeout(timeout, unit);
            return this;
        }

        /** Write timeout. */
        public b_2 c(long timeout, TimeUnit unit) {
            a_2.writeTimeout(timeout, unit);
            return this;
        }
    }
}
