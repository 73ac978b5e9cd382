// Stand-in for okhttp3.RequestBody under its short name: hands on to the real okhttp3 class.
package f;

import okhttp3.RequestBody;

public final class x {
    public final RequestBody a;

    x(RequestBody body) {
        this.a = body;
    }

    /** A body holding the string's bytes, sent with the given content type (UTF-8 when none). */
    public static x create(t contentType, String content) {
        return new x(RequestBody.create(content, contentType == null ? null : contentType.a));
    }
}
