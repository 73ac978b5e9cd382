package app.network.http;

import java.util.Map;

import app.http.HttpRequest;
import f.t;
import f.x;

/**
 * A POST request with a text body (JSON unless another media type is given).
 */
public class HttpBodyRequest extends HttpRequest {
    public static final t mediaType = t.b("application/json; charset=utf-8");

    public final String content;
    public final t contentType;

    public HttpBodyRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers,
                           String content, t contentType, int id) {
        super(url, tag, params, headers, id);
        this.content = content;
        this.contentType = contentType != null ? contentType : mediaType;
    }

    @Override
    public String method() {
        return "POST";
    }

    @Override
    public x body() {
        return x.create(contentType, content == null ? "" : content);
    }
}
