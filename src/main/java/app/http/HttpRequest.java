package app.http;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * An HTTP request: its URL, headers, a tag for the caller and an id that the callbacks get back.
 * A plain request is a GET; subclasses carry a method and a body.
 */
public class HttpRequest {
    public String url;
    public Object tag;
    public Map<String, String> params;
    public Map<String, String> headerMap = new LinkedHashMap<>();
    public int id;

    public HttpRequest() {
    }

    public HttpRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int id) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        if (headers != null) {
            this.headerMap.putAll(headers);
        }
        this.id = id;
    }

    /** The request's method. */
    public String method() {
        return "GET";
    }

    /** The request's body, null for none. */
    public RequestBody body() {
        return null;
    }

    /** The URL with the params appended as a query. */
    public String fullUrl() {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? "&" : "?");
        boolean first = true;
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(java.net.URLEncoder.encode(e.getKey())).append('=')
                    .append(java.net.URLEncoder.encode(String.valueOf(e.getValue())));
        }
        return sb.toString();
    }

    /** The request for the HTTP client. */
    public Request build() {
        Request.Builder builder = new Request.Builder();
        builder.url(fullUrl());
        for (Map.Entry<String, String> e : headerMap.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                builder.addHeader(e.getKey(), e.getValue());
            }
        }
        builder.method(method(), body());
        return builder.build();
    }
}
