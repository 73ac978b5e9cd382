/*
 * Completes a one-image comment once the byte upload returns its key. The key is appended to the
 * shared pictures array. The payload gets the stream id, the text and an optional reply target,
 * and is posted either to the author or to relUserId. The payload and pictures objects are the
 * ones created by CommentSubmitListener and are filled only here.
 */
package app.moments.detail;

import android.text.TextUtils;

import circle.comment.CommentActions;
import app.circle.model.Circle;
import app.upload2.QiniuUploader;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.moments.detail.MomentsDetailFragment;
import com.zenbezo.minishare.util.comm.VersionUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploadCallback implements QiniuUploader.UploadCallback {
    public final MomentsDetailFragment fragment;
    public final JSONObject payload;
    public final Circle author;
    public final String content;
    public final String relUserId;
    /**
     * Each success appends to this same array, so a second success on one instance would add a
     * second key.
     */
    public final JSONArray pictures;
    public final CommentActions.CommentCallback callback;

    public ImageUploadCallback(MomentsDetailFragment fragment, JSONObject object, Circle author, String content, String relUserId, JSONArray picture, CommentActions.CommentCallback callback) {

        this.fragment = fragment;
        this.payload = object;
        this.author = author;
        this.content = content;
        this.relUserId = relUserId;
        this.pictures = picture;
        this.callback = callback;

    }

    @Override
    public void onSuccess(Object key, int uploadType) {
        // The key must be a String, or the cast throws ClassCastException.
        String picture = (String) key;
        try {
            // A JSONException is only printed, and the comment is still posted with whatever
            // fields were set.
            payload.put("s_id", author.sid);
            payload.put("content", content);
            if (!TextUtils.isEmpty(relUserId)) {
                payload.put("rel_u_id", relUserId);
            }
            pictures.put(picture);
            payload.put("picture", pictures);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty relUserId sends to author.userId with flag false. Otherwise it sends to
        // relUserId with flag true. The selection is cleared in both cases.
        if (TextUtils.isEmpty(relUserId)) {
            CommentActions.addComment(false, author.userId, payload, callback);
            fragment.selectedPhotos.clear();
        } else {
            CommentActions.addComment(true, relUserId, payload, callback);
            fragment.selectedPhotos.clear();
        }
    }

    /**
     * On error the dialog is dismissed and the failure is shown.
     */
    @Override
    public void onError(int errorType) {
        fragment.progressDialog.dismiss();
        VersionUtil.showToastRes(R.string.release_fail);
    }
}
