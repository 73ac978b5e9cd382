package app.sdk.common.http;

import app.download.batch.HttpResponse;
import app.http.HttpClient;
import app.http.HttpHeaders;
import app.http.HttpRequest;
import app.http.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP client for a peer's file server: one GET with the request's headers, no redirects
 * followed (the downloader handles them).
 */
public class SimpleHttpClient extends HttpClient {

    @Override
    public Response connect(HttpRequest request) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(request.url).openConnection();
        http.setUseCaches(false);
        http.setInstanceFollowRedirects(false);
        http.setConnectTimeout(connectTimeout);
        http.setReadTimeout(readTimeout);
        for (HttpHeaders.HttpHeader h : request.headers.entries) {
            http.setRequestProperty(h.name, h.value);
        }
        http.connect();
        return new HttpResponse(http);
    }
}
