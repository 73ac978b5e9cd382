/*
 * Opens an HttpURLConnection for an HttpRequest, applying the inherited timeouts, the TLS setup
 * and the request headers. It returns the result wrapped in HttpResponse.
 */
package app.download.batch;

import app.http.HttpClient;
import app.http.HttpRequest;
import app.http.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpConnector extends HttpClient {
    /**
     * Holds the most recent connection, replaced on every connect call.
     */
    public HttpURLConnection http;

    @Override
    public Response connect(HttpRequest request) throws IOException {
        URL url = new URL(request.url);

        http = (HttpURLConnection) url.openConnection();
        http.setUseCaches(false);
        http.setConnectTimeout(connectTimeout);
        http.setReadTimeout(readTimeout);

        if (http instanceof HttpsURLConnection) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");

                // 使用系统默认的证书校验
                sslContext.init(null, null, null);

                ((HttpsURLConnection) http).setSSLSocketFactory(sslContext.getSocketFactory());
            } catch (Exception e) {
            }
        }

        // Headers must be set before connect(); afterwards HttpURLConnection rejects them.
        for (Map.Entry<String, String> h : request.headerMap.entrySet()) {
            http.setRequestProperty(h.getKey(), h.getValue());
        }

        http.connect();

        return new HttpResponse(http);
    }
}
