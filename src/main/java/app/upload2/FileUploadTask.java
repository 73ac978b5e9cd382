/*
 * Acts as the response callback for an upload-token request for one local file. A non-empty "url"
 * in the reply is passed to urlCallback at once. An empty one means the file must still be sent,
 * so the space-stripped "token" authorizes an UploadManager put of the file under key, and
 * FileUploadCompletion delivers the outcome. Each failure path here ends in
 * urlCallback.onError(400).
 */
package app.upload2;

import app.net.HttpError;
import app.net.ResponseCallback;

import com.qiniu.android.storage.UploadOptions;

import java.io.File;

import org.json.JSONObject;

public class FileUploadTask extends ResponseCallback {

    public final QiniuUploader uploader;
    public final File file;
    public final String key;

    public FileUploadTask(QiniuUploader uploader, File file, String key) {
        super();
        this.uploader = uploader;
        this.file = file;
        this.key = key;
    }

    @Override
    public void onError(HttpError error, Exception ex, int code) {
        // Token-request errors are sent to urlCallback as 400.
        QiniuUploader.UploadCallback<String> cb = uploader.urlCallback;
        if (cb != null) {
            cb.onError(400);
        }
    }

    @Override
    public void onSuccess(Object result, int code) {
        JSONObject response = (JSONObject) result;
        // A null response is reported as a failed token request.
        if (response != null) {
            String fileId = response.optString("fid");
            // optString yields an empty string for a missing field, so the length test decides the
            // branch.
            String u = response.optString("url");
            String token = response.optString("token").replace(" ", "");
            if (u != null && u.length() > 0) {
                QiniuUploader.UploadCallback<String> cb = uploader.urlCallback;
                if (cb != null) {
                    cb.onSuccess(u, 200);
                }
            } else {
                uploader.uploadManager.put(file, key,
                        token, new FileUploadCompletion(this),
                        new UploadOptions(null, null, false,
                                new FileUploadProgress(this), new FileUploadCancel(this)));
            }
        } else {
            // Reusing onError gives a null reply the same 400 report as a failed request.
            onError((HttpError) null, null, code);
        }
    }
}
