// Stand-in for okhttp3.MediaType under its short name: hands on to the real okhttp3 class.
package f;

import okhttp3.MediaType;

public final class t {
    public final MediaType a;

    t(MediaType mediaType) {
        this.a = mediaType;
    }

    /** Parses a content type such as "application/json;charset=UTF-8"; null when it is not valid. */
    public static t b(String contentType) {
        MediaType parsed = MediaType.parse(contentType);
        return parsed == null ? null : new t(parsed);
    }

    @Override
    public String toString() {
        return a.toString();
    }
}
