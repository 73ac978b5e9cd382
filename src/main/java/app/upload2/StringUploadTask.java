/*
 * Handles the upload-token reply for one path of a batch built by QiniuUploader.upload. A
 * non-empty "url" counts as already uploaded: it is added to the batch's URL list, and completion
 * is checked at once. Otherwise the file at path is put under key with the space-stripped token,
 * and ListUploadCompletion finishes the step. Request errors and null replies are logged and
 * reported to listCallback as 400.
 */
package app.upload2;

import app.net.HttpError;
import app.net.ResponseCallback;

import com.qiniu.android.storage.UploadOptions;

import common.Outline;

import java.util.List;

import org.json.JSONObject;

public class StringUploadTask extends ResponseCallback {

    public final QiniuUploader uploader;
    public final String path;
    public final String key;

    public StringUploadTask(QiniuUploader uploader, String path, String key) {
        super();
        this.uploader = uploader;
        this.path = path;
        this.key = key;
    }

    @Override
    public void onError(HttpError error, Exception ex, int code) {
        // ex is null when this is reached from the null-reply branch of onSuccess.
        Outline.logError("=========2", ex);
        QiniuUploader.UploadCallback<List<String>> cb = uploader.listCallback;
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
            String u = response.optString("url");
            if (u != null && u.length() > 0) {
                uploader.uploadedUrls.add(u);
                // Each file that resolves, whether here or in ListUploadCompletion, triggers the
                // same completeness check.
                QiniuUploader.applyRemoteUrls(uploader);
            } else {
                String token = response.optString("token").replace(" ", "");
                uploader.uploadManager.put(path, key,
                        token, new ListUploadCompletion(this),
                        new UploadOptions(null, null, false,
                                new StringUploadProgress(this), new StringUploadCancel(this)));
            }
        } else {
            onError((HttpError) null, null, code);
        }
    }
}
