/*
 * Handles the server reply to an upload-token request for a byte array. A reply with a non-empty
 * "url" goes straight to bytesCallback as success. Otherwise its "token" is used to put the bytes
 * under key through the shared UploadManager, and BytesUploadCompletion reports the result. A null
 * reply reaches bytesCallback as error 400.
 */
package app.upload2;

import app.net.HttpError;
import app.net.ResponseCallback;

import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

public class BytesUploadTask extends ResponseCallback {

    public final QiniuUploader uploader;
    public final byte[] data;
    public final String key;

    public BytesUploadTask(QiniuUploader uploader, byte[] data, String key) {
        super();
        this.uploader = uploader;
        this.data = data;
        this.key = key;
    }

    @Override
    public void onError(HttpError error, Exception ex, int code) {
        uploader.bytesCallback.onError(400);
    }

    @Override
    public void onSuccess(Object result, int code) {
        JSONObject response = (JSONObject) result;
        if (response != null) {
            String fileId = response.optString("fid");
            String u = response.optString("url");
            // Spaces are stripped from the token before it authorizes the put.
            String token = response.optString("token").replace(" ", "");
            if (u != null && u.length() > 0) {
                QiniuUploader.UploadCallback<String> cb = uploader.bytesCallback;
                if (cb != null) {
                    cb.onSuccess(u, 200);
                }
            } else {
                uploader.uploadManager.put(data, key, token, new BytesUploadCompletion(this),
                        new UploadOptions(null, null, false,
                                new BytesUploadProgress(this), new BytesUploadCancel(this)));
            }
        } else {
            onError((HttpError) null, null, code);
        }
    }
}
