/*
 * Completes a comment after its pictures have been uploaded. A failed upload closes the progress
 * dialog and shows the release-failed toast. On success, it fills the supplied payload with the
 * status sid, the text, an optional rel_u_id and the pictures array with the uploaded URLs
 * appended. It then sends the comment through CommentActions.addComment with the given callback
 * and clears the fragment's selected pictures.
 */
package app.moments.circle;

import android.text.TextUtils;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.moments.show.CircleFragment;
import com.zenbezo.minishare.util.comm.VersionUtil;
import circle.comment.CommentActions;
import app.circle.model.Circle;
import app.upload2.QiniuUploader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseStatusCallback implements QiniuUploader.UploadCallback {
    public final CircleFragment fragment;

    /**
     * The payload and pictures array come from the caller and are changed in place here.
     */
    public final JSONObject payload;
    public final Circle statusItem;
    public final String content;
    public final String relUserId;
    public final JSONArray pictures;
    public final CommentActions.CommentCallback sendCallback;

    public ReleaseStatusCallback(CircleFragment fragment, JSONObject jsonObject1,
                                 Circle statusItem, String content,
                                 String relUserId, JSONArray array, CommentActions.CommentCallback callback) {
        this.fragment = fragment;
        this.payload = jsonObject1;
        this.statusItem = statusItem;
        this.content = content;
        this.relUserId = relUserId;
        this.pictures = array;
        this.sendCallback = callback;
    }

    @Override
    public void onError(int code) {
        fragment.progressDialog.dismiss();
        VersionUtil.showToast(R.string.release_fail);
    }

    @Override
    public void onSuccess(Object urls, int code) {
        // The upload result must be a List of URL strings.
        List<String> urlList = (List<String>) urls;
        try {
            payload.put("s_id", statusItem.sid);
            payload.put("content", content);
            if (!TextUtils.isEmpty(relUserId))
                payload.put("rel_u_id", relUserId);

            for (String url : urlList) {
                pictures.put(url);
            }
            payload.put("picture", pictures);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With no relUserId, the comment targets the status author with flag false. Otherwise it
        // targets relUserId with flag true, which makes it a reply.
        if (TextUtils.isEmpty(relUserId)) {
            CommentActions.addComment(false, statusItem.userId, payload, sendCallback);
            fragment.selectedPictures.clear();
            fragment.commentImageAdapter.update(fragment.selectedPictures);
        } else {
            CommentActions.addComment(true, relUserId, payload, sendCallback);
            fragment.selectedPictures.clear();
            fragment.commentImageAdapter.update(fragment.selectedPictures);
        }
    }
}
