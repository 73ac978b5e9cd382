// Stand-in for Qiniu's UploadManager: puts a file or bytes to the configured upload host as one multipart form POST, reporting progress and the result on the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadManager {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Configuration config;
    private final FileRecorder recorder;
    private final KeyGenerator keyGenerator;
    private final OkHttpClient client;

    public UploadManager(Configuration config) {
        this(config, null, null);
    }

    public UploadManager(FileRecorder recorder, KeyGenerator keyGenerator) {
        this(new Configuration.Builder().build(), recorder, keyGenerator);
    }

    private UploadManager(Configuration config, FileRecorder recorder, KeyGenerator keyGenerator) {
        this.config = config;
        this.recorder = recorder;
        this.keyGenerator = keyGenerator;
        this.client = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(config.responseTimeout, TimeUnit.SECONDS)
                .writeTimeout(config.responseTimeout, TimeUnit.SECONDS)
                .build();
    }

    public void put(String filePath, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        put(new File(filePath), key, token, handler, options);
    }

    public void put(File file, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        if (file == null || !file.isFile()) {
            finish(handler, key, error(ResponseInfo.FileError, "no such file: " + file), null);
            return;
        }
        if (file.length() == 0) {
            finish(handler, key, error(ResponseInfo.ZeroSizeFile, "file is empty"), null);
            return;
        }
        UploadOptions opts = options != null ? options : UploadOptions.defaults();
        send(key, token, file.getName(), new FileSource(file, opts.mimeType), file.length(), handler, opts);
    }

    public void put(byte[] data, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        if (data == null || data.length == 0) {
            finish(handler, key, error(ResponseInfo.ZeroSizeFile, "data is empty"), null);
            return;
        }
        UploadOptions opts = options != null ? options : UploadOptions.defaults();
        RequestBody body = RequestBody.create(data, MediaType.parse(opts.mimeType));
        send(key, token, key != null ? key : "?", body, data.length, handler, opts);
    }

    private static ResponseInfo error(int code, String message) {
        return new ResponseInfo(code, message, null, 0, 0);
    }

    private String host() {
        String host = config.uploadHost;
        if (!host.startsWith("http://") && !host.startsWith("https://")) {
            host = (config.useHttps ? "https://" : "http://") + host;
        }
        return host;
    }

    private void send(final String key, String token, String fileName, RequestBody content, final long size,
            final UpCompletionHandler handler, final UploadOptions opts) {
        if (token == null || token.isEmpty()) {
            finish(handler, key, error(ResponseInfo.InvalidToken, "invalid token"), null);
            return;
        }
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token);
        if (key != null) {
            form.addFormDataPart("key", key);
        }
        for (Map.Entry<String, String> param : opts.params.entrySet()) {
            if (param.getKey() != null && param.getValue() != null) {
                form.addFormDataPart(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        form.addFormDataPart("file", fileName, new ProgressBody(content, size, key, opts));
        final String host = host();
        final long start = System.currentTimeMillis();
        Request request = new Request.Builder().url(host).post(form.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                double seconds = (System.currentTimeMillis() - start) / 1000.0;
                int code;
                if (opts.cancellationSignal.isCancelled()) {
                    code = ResponseInfo.Cancelled;
                } else if (e instanceof UnknownHostException) {
                    code = ResponseInfo.UnknownHost;
                } else if (e instanceof SocketTimeoutException) {
                    code = ResponseInfo.TimedOut;
                } else if (e instanceof ConnectException) {
                    code = ResponseInfo.CannotConnectToHost;
                } else {
                    code = ResponseInfo.NetworkError;
                }
                finish(handler, key, new ResponseInfo(code, e.toString(), host, 0, seconds), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                double seconds = (System.currentTimeMillis() - start) / 1000.0;
                String text = response.body() != null ? response.body().string() : "";
                JSONObject json = null;
                try {
                    json = new JSONObject(text);
                } catch (JSONException e) {
                    // not JSON: no response object
                }
                String error = null;
                if (response.code() != 200) {
                    error = json != null && json.has("error") ? json.optString("error") : "HTTP " + response.code();
                }
                finish(handler, key, new ResponseInfo(response.code(), error, host, size, seconds), json);
            }
        });
    }

    private static void finish(UpCompletionHandler handler, String key, ResponseInfo info, JSONObject response) {
        MAIN.post(() -> handler.complete(key, info, response));
    }

    /** The file's bytes, read as they are sent. */
    private static final class FileSource extends RequestBody {
        private final File file;
        private final MediaType type;

        FileSource(File file, String mimeType) {
            this.file = file;
            this.type = MediaType.parse(mimeType);
        }

        @Override
        public MediaType contentType() {
            return type;
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            try (Source source = Okio.source(file)) {
                sink.writeAll(source);
            }
        }
    }

    /** Reports progress while the content is written and stops when the upload is cancelled. */
    private static final class ProgressBody extends RequestBody {
        private final RequestBody content;
        private final long size;
        private final String key;
        private final UploadOptions opts;

        ProgressBody(RequestBody content, long size, String key, UploadOptions opts) {
            this.content = content;
            this.size = size;
            this.key = key;
            this.opts = opts;
        }

        @Override
        public MediaType contentType() {
            return content.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return content.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            BufferedSink counted = Okio.buffer(new ForwardingSink(sink) {
                long written;
                double reported = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    if (opts.cancellationSignal.isCancelled()) {
                        throw new InterruptedIOException("cancelled by user");
                    }
                    super.write(source, byteCount);
                    written += byteCount;
                    final double percent = size > 0 ? Math.min(1.0, written / (double) size) : 1.0;
                    if (percent - reported >= 0.01 || percent == 1.0 && reported < 1.0) {
                        reported = percent;
                        MAIN.post(() -> opts.progressHandler.progress(key, percent));
                    }
                }
            });
            content.writeTo(counted);
            counted.flush();
        }
    }
}
