/*
 * Completes a multi-image comment after the uploader returns the list of stored keys. Each key is
 * appended to the shared pictures array in list order, the payload is filled with the stream id,
 * the text and an optional reply target, and the comment is posted. On upload failure the dialog
 * closes and a release-failure toast is shown, and nothing is posted.
 */
package app.moments.detail;

import android.text.TextUtils;

import circle.comment.CommentActions;
import app.circle.model.Circle;
import app.upload2.QiniuUploader;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.moments.detail.MomentsDetailFragment;
import com.zenbezo.minishare.util.comm.VersionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagesUploadCallback implements QiniuUploader.UploadCallback {
    public final MomentsDetailFragment fragment;
    public final JSONObject payload;
    public final Circle author;
    public final String content;
    public final String relUserId;
    public final JSONArray pictures;
    public final CommentActions.CommentCallback callback;

    public ImagesUploadCallback(MomentsDetailFragment fragment, JSONObject object, Circle author, String content, String relUserId, JSONArray picture, CommentActions.CommentCallback callback) {

        this.fragment = fragment;
        this.payload = object;
        this.author = author;
        this.content = content;
        this.relUserId = relUserId;
        this.pictures = picture;
        this.callback = callback;

    }

    @Override
    public void onSuccess(Object data, int uploadType) {

        // The cast is unchecked, and a non-String element fails only when the loop reads it. Three
        // returned keys yield a three-element picture array in upload order.
        List<String> pictureKeys = (List<String>) data;
        try {
            // A JSONException is printed and the post still goes ahead with the fields that were
            // set.
            payload.put("s_id", author.sid);
            payload.put("content", content);
            if (!TextUtils.isEmpty(relUserId)) {
                payload.put("rel_u_id", relUserId);
            }
            for (String pictureKey : pictureKeys) {
                pictures.put(pictureKey);
            }
            payload.put("picture", pictures);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply target decides the recipient: author.userId with flag false when relUserId is
        // empty, otherwise relUserId with flag true.
        if (TextUtils.isEmpty(relUserId)) {
            CommentActions.addComment(false, author.userId, payload, callback);
            fragment.selectedPhotos.clear();
            fragment.selectedPhotos.clear();
        } else {
            CommentActions.addComment(true, relUserId, payload, callback);
            fragment.selectedPhotos.clear();
            fragment.selectedPhotos.clear();
        }
    }

    @Override
    public void onError(int errorType) {
        // The payload is left unsent, so the user's selection and text stay in the fragment.
        fragment.progressDialog.dismiss();
        VersionUtil.showToastRes(R.string.release_fail);
    }
}
