// Stand-in for jsoup's HttpConnection under its short name: hands on to the real jsoup connection.
package h.b.a;

import java.io.IOException;

import org.jsoup.Jsoup;

import h.b.b.f_2;

public class b_2 {
    public final String url;
    /** The request's settings. */
    public final c_2 a_3 = new c_2();

    public b_2(String url) {
        this.url = url;
    }

    /** Fetches the page with a GET and parses it. */
    public f_2 a() throws IOException {
        return new f_2(Jsoup.connect(url).timeout(a_3.e).get());
    }

    /** HttpConnection.Request. */
    public static class c_2 {
        /** Timeout in milliseconds (0: none). */
        public int e = 30000;
    }
}
