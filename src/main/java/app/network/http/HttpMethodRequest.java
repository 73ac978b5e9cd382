package app.network.http;

import java.util.Map;

import app.http.HttpRequest;
import f.x;

/**
 * A request with its own method (PUT, DELETE, ...) and an optional JSON text body, or a ready
 * body.
 */
public class HttpMethodRequest extends HttpRequest {
    public final x requestBody;
    public final String content;
    public final String method;

    public HttpMethodRequest(x requestBody, String content, String method, String url, Object tag,
                             Map<String, String> params, Map<String, String> headers, int id) {
        super(url, tag, params, headers, id);
        this.requestBody = requestBody;
        this.content = content;
        this.method = method;
    }

    @Override
    public String method() {
        return method;
    }

    @Override
    public x body() {
        if (requestBody != null) {
            return requestBody;
        }
        if (content != null) {
            return x.create(HttpBodyRequest.mediaType, content);
        }
        // DELETE goes without a body; PUT and POST need one.
        return "DELETE".equals(method) || "GET".equals(method) ? null : x.create(HttpBodyRequest.mediaType, "");
    }
}
