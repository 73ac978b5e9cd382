/*
 * Adapts an HttpURLConnection to the Response type, passing header lookup, body stream and
 * disconnect straight through.
 */
package app.download.batch;

import app.http.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class HttpResponse extends Response {
    public HttpURLConnection http;

    public HttpResponse(HttpURLConnection conn) throws IOException {
        http = conn;
        // getResponseCode sends the request and waits for the status line, so network errors
        // surface from this constructor.
        responseCode = conn.getResponseCode();
    }

    @Override
    public String getHeader(String name) {
        return http.getHeaderField(name);
    }

    @Override
    public InputStream openStream() throws IOException {
        // HttpURLConnection throws here for error status codes instead of returning the error
        // body.
        return http.getInputStream();
    }

    @Override
    public void disconnect() {
        http.disconnect();
    }
}
