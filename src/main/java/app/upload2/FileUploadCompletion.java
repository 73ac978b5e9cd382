/*
 * Maps the SDK's completion of a single file upload to a state: the response's "u" field with 200
 * when the info is OK, and 400 otherwise.
 */
package app.upload2;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

/**
 * Success and failure both go to urlCallback.
 */
public class FileUploadCompletion implements UpCompletionHandler {

    public final FileUploadTask owner;

    public FileUploadCompletion(FileUploadTask owner) {
        this.owner = owner;
    }

    @Override
    public void complete(String key, ResponseInfo info, JSONObject response) {
        if (info.isOK()) {
            // A missing "u" gives an empty string from optString, and that empty string is passed
            // on as the URL.
            String u = response.optString("u");
            QiniuUploader.UploadCallback<String> cb = owner.uploader.urlCallback;
            if (cb != null) {
                cb.onSuccess(u, 200);
            }
        } else {
            QiniuUploader.UploadCallback<String> cb = owner.uploader.urlCallback;
            if (cb != null) {
                cb.onError(400);
            }
        }
    }
}
