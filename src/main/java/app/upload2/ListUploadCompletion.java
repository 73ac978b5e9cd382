/*
 * Finishes one file of a list upload. A missing, failed or null-bodied completion sends 400 to the
 * batch's listCallback. A success with a non-empty "u" adds that URL to uploadedUrls and lets
 * applyRemoteUrls check whether the whole batch is done. Exceptions are logged rather than
 * rethrown, so they stay inside the SDK callback.
 */
package app.upload2;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import common.Outline;

import java.util.List;

import org.json.JSONObject;

public class ListUploadCompletion implements UpCompletionHandler {

    public final StringUploadTask owner;

    public ListUploadCompletion(StringUploadTask owner) {
        this.owner = owner;
    }

    @Override
    public void complete(String key, ResponseInfo info, JSONObject response) {
        try {
            if (info == null || !info.isOK() || response == null) {
                QiniuUploader.UploadCallback<List<String>> cb = owner.uploader.listCallback;
                if (cb != null) {
                    cb.onError(400);
                }
            } else {
                String u = response.optString("u");
                if (u != null && u.length() > 0) {
                    owner.uploader.uploadedUrls.add(u);
                    QiniuUploader.applyRemoteUrls(owner.uploader);
                }
            }
        } catch (Exception e) {
            Outline.logError("=========1", e);
        }
    }
}
