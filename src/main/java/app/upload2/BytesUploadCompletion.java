/*
 * Reports the SDK's completion of a byte-array upload to the uploader's bytesCallback. An OK
 * response yields its "u" field as the URL with state 200; any other response yields 400.
 */
package app.upload2;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

public class BytesUploadCompletion implements UpCompletionHandler {

    public final BytesUploadTask owner;

    public BytesUploadCompletion(BytesUploadTask owner) {
        this.owner = owner;
    }

    @Override
    public void complete(String key, ResponseInfo info, JSONObject response) {
        if (info.isOK()) {
            // optString returns an empty string, not null, when "u" is absent, so success may
            // carry an empty URL.
            String u = response.optString("u");
            QiniuUploader.UploadCallback<String> cb = owner.uploader.bytesCallback;
            if (cb != null) {
                cb.onSuccess(u, 200);
            }
        } else {
            //上传失败
            QiniuUploader.UploadCallback<String> cb = owner.uploader.bytesCallback;
            if (cb != null) {
                cb.onError(400);
            }
        }
    }
}
