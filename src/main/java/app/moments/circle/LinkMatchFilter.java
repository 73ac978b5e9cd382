/*
 * Decides whether Linkify turns a matched span into a link.
 */
package app.moments.circle;

import android.text.util.Linkify;

public class LinkMatchFilter implements Linkify.MatchFilter {

    @Override
    public boolean acceptMatch(CharSequence s, int start, int end) {
        // A null sequence is never linked.
        if (s == null) {
            return false;
        }
        // The test runs on the whole lowercased sequence; start and end are ignored.
        String urlStr = s.toString().toLowerCase();
        return urlStr.contains("http://") || urlStr.contains("https://")
                || urlStr.contains("u") || urlStr.contains("");
    }
}
