package app.network.http;

import java.util.Map;

import app.http.HttpRequest;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A POST request with a text body (JSON unless another media type is given).
 */
public class HttpBodyRequest extends HttpRequest {
    public static final MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

    public final String content;
    public final MediaType contentType;

    public HttpBodyRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers,
                           String content, MediaType contentType, int id) {
        super(url, tag, params, headers, id);
        this.content = content;
        this.contentType = contentType != null ? contentType : mediaType;
    }

    @Override
    public String method() {
        return "POST";
    }

    @Override
    public RequestBody body() {
        return RequestBody.create(content == null ? "" : content, contentType);
    }
}
