// Stand-in for jsoup's QueryParser under its short name: hands on to the real jsoup parser.
package h.b.d;

import org.jsoup.select.QueryParser;

public final class e_2 {
    private e_2() {
    }

    /** The evaluator of a CSS query. */
    public static b_2 g(String query) {
        return new b_2(QueryParser.parse(query));
    }
}
