package app.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.main.module.net.callback.ResponseCallback2;
import app.download.batch.HttpResponse;
import app.net.HttpError;
import app.net.ResponseCallback;
import c.app.main.service.network.ClientHolder;
import okhttp3.Call;

/**
 * Runs one HttpRequest with the app's shared client: execute() on the calling thread, enqueue()
 * on a background thread with the result handed to the callback on the main thread (a JSON body
 * for ResponseCallback, the body text for ResponseCallback2).
 */
public class HttpClient {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public HttpRequest request;
    public int connectTimeout;
    public int readTimeout;
    public Call call;

    public HttpClient() {
    }

    public HttpClient(HttpRequest request) {
        this.request = request;
    }

    /** Runs the request now; the caller closes the response. */
    public okhttp3.Response execute() throws IOException {
        call = ClientHolder.getInstance().client.newCall(request.build());
        return call.execute();
    }

    /**
     * Opens the request on a connection of its own (GET of the URL with its params and the
     * request's headers, redirects left to the caller) and returns the response once its status
     * line is read.
     */
    public Response connect(HttpRequest request) throws IOException, URISyntaxException {
        HttpURLConnection http = (HttpURLConnection) new URL(request.fullUrl()).openConnection();
        http.setUseCaches(false);
        http.setInstanceFollowRedirects(false);
        http.setConnectTimeout(connectTimeout);
        http.setReadTimeout(readTimeout);
        for (Map.Entry<String, String> h : request.headerMap.entrySet()) {
            http.setRequestProperty(h.getKey(), h.getValue());
        }
        http.connect();
        return new HttpResponse(http);
    }

    public void enqueue(final ResponseCallback callback) {
        enqueueCallback(callback);
    }

    /** Runs the request on a background thread and hands the parsed body or the failure to the callback on the main thread. */
    public void enqueueCallback(final ResponseCallback2 callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = run2();
                MAIN.post(new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (result.error == null) {
                            callback.onResponse(callback.parse(result.body), request.id);
                        } else {
                            callback.onError(result.error, result.exception, request.id);
                        }
                    }
                });
            }
        });
    }

    /** The body of a 2xx response, else the error. */
    private Result run2() {
        Result result = new Result();
        try (okhttp3.Response response = execute()) {
            String body = response.body() == null ? "" : response.body().string();
            if (response.isSuccessful()) {
                result.body = body;
            } else {
                result.error = new HttpError(call, response.code(), response.message());
                result.exception = new IOException("HTTP " + response.code() + " " + response.message());
            }
        } catch (Exception e) {
            result.error = new HttpError(call, 0, String.valueOf(e.getMessage()));
            result.exception = e;
        }
        return result;
    }

    private static class Result {
        String body;
        HttpError error;
        Exception exception;
    }
}
