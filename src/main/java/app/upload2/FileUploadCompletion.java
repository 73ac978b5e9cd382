package app.upload2;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.util.List;

import org.json.JSONObject;

/**
 * Success goes to urlCallback, but failure goes to listCallback.
 */
public class FileUploadCompletion implements UpCompletionHandler {

    public final FileUploadTask owner;

    public FileUploadCompletion(FileUploadTask owner) {
        this.owner = owner;
    }

    @Override
    public void complete(String key, ResponseInfo info, JSONObject response) {
        // A null info or response would throw here, since neither is checked.
        if (info.isOK()) {
            String u = response.optString("u");
            QiniuUploader.UploadCallback<String> cb = owner.uploader.urlCallback;
            if (cb != null) {
                cb.onSuccess(u, 200);
            }
        } else {
            QiniuUploader.UploadCallback<List<String>> cb = owner.uploader.listCallback;
            if (cb != null) {
                cb.onError(400);
            }
        }
    }
}
