// Stand-in for okhttp3.Headers under its short name: hands on to the real okhttp3 class.
package f;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

public final class q {
    public final Headers a;

    q(Headers headers) {
        this.a = headers;
    }

    /** Headers.Builder: names and values kept one after the other in a_3. */
    public static final class a {
        public final List<String> a_3 = new ArrayList<>(20);

        /** Adds one header line; an existing header of the same name is kept. */
        public a a(String name, String value) {
            a_3.add(name);
            a_3.add(value.trim());
            return this;
        }

        q b() {
            Headers.Builder builder = new Headers.Builder();
            for (int i = 0; i + 1 < a_3.size(); i += 2) {
                builder.add(a_3.get(i), a_3.get(i + 1));
            }
            return new q(builder.build());
        }
    }
}
