package app.moments.circle;

import android.text.util.Linkify;

public class WwwLinkMatchFilter implements Linkify.MatchFilter {

    @Override
    public boolean acceptMatch(CharSequence s, int start, int end) {
        if (s == null) {
            return false;
        }
        // The test is case-insensitive and covers the whole sequence, not just the start to end
        // span.
        String urlStr = s.toString().toLowerCase();
        return urlStr.contains("www.");
    }
}
