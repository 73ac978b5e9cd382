package app.network.http;

import java.util.Map;

import app.http.HttpRequest;
import okhttp3.RequestBody;

/**
 * A request with its own method (PUT, DELETE, ...) and an optional JSON text body, or a ready
 * body.
 */
public class HttpMethodRequest extends HttpRequest {
    public final RequestBody requestBody;
    public final String content;
    public final String method;

    public HttpMethodRequest(RequestBody requestBody, String content, String method, String url, Object tag,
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
    public RequestBody body() {
        if (requestBody != null) {
            return requestBody;
        }
        if (content != null) {
            return RequestBody.create(content, HttpBodyRequest.mediaType);
        }
        // DELETE goes without a body; PUT and POST need one.
        return "DELETE".equals(method) || "GET".equals(method) ? null : RequestBody.create("", HttpBodyRequest.mediaType);
    }
}
