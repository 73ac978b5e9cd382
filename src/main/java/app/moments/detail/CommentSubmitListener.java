/*
 * Sends a comment or reply from the moment detail screen when the send view is clicked. The text
 * and the fragment's selectedPhotos decide the path. A comment with no photo is posted at once. A
 * first photo with an android.resource URI is decoded and uploaded as bytes, an http URL is posted
 * as is, and any other path is uploaded as a list. The upload callbacks then build the same
 * payload and post it. The fragment's progressDialog, selectedPhotos and edit views are shared
 * with those callbacks.
 */
package app.moments.detail;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import app.boot.AppContext;
import circle.comment.CommentActions;
import app.circle.model.Circle;
import app.upload2.BytesUploadTask;
import app.upload2.QiniuUploader;
import base.net.Api;
import app.screen.ScreenMetrics;
import app.network.NetChecker;

import user.account.UserSession;
import app.event.job.AppHelper;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.moments.detail.MomentsDetailFragment;
import com.zenbezo.minishare.util.comm.VersionUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentSubmitListener implements View.OnClickListener {

    public final MomentsDetailFragment fragment;
    public final Circle author;
    /**
     * When non-empty, the comment is posted under this user id with the first addComment flag set
     * to true. When empty or null, it goes to author.userId.
     */
    public final String relUserId;
    public final CommentActions.CommentCallback callback;

    public CommentSubmitListener(MomentsDetailFragment fragment, Circle author, String relUserId, CommentActions.CommentCallback callback) {
        this.fragment = fragment;
        this.author = author;
        this.relUserId = relUserId;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // Without a connection nothing is sent: a toast is shown and the progress dialog is
        // dismissed.
        if (!NetChecker.isConnected()) {
            VersionUtil.showToast(fragment.getResources().getString(R.string.comm_no_web));
            fragment.progressDialog.dismiss();
        } else {
            // The text is trimmed, so whitespace-only text counts as empty. A comment needs text
            // or at least one selected photo.
            final String content = fragment.commentEdit.getText().toString().trim();
            if (TextUtils.isEmpty(content) && fragment.selectedPhotos.size() <= 0) {
                VersionUtil.showToast(fragment.getString(R.string.comment_is_empty));
                return;
            }
            fragment.progressDialog.show();
            JSONObject payload = new JSONObject();
            if (fragment.selectedPhotos.size() > 0) {
                String firstPhoto = fragment.selectedPhotos.get(0);
                // Only the first selected photo picks the branch, so a mixed selection follows
                // whatever its first entry is.
                if (fragment.selectedPhotos.get(0).startsWith("android.resource")) {
                    Bitmap bitmap = null;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(AppContext.app.getContentResolver(), Uri.parse(firstPhoto));
                    } catch (IOException e) {
                        e.printStackTrace();
                        fragment.progressDialog.dismiss();
                        return;
                    }
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // If getBitmap threw, nothing is sent and the dialog is dismissed above.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] bytes = stream.toByteArray();
                    JSONArray pictures = new JSONArray();
                    QiniuUploader uploader = QiniuUploader.getInstance();
                    // The callback is set on the shared uploader instance before the request
                    // starts, so a later assignment would replace it. It appends the returned key
                    // to pictures and then posts the payload.
                    uploader.bytesCallback = new ImageUploadCallback(fragment, payload, author, content, relUserId, pictures, callback);
                    // build a unique upload key for the image
                    String key = Api.hash(UserSession.getInstance().getUsername() + System.currentTimeMillis() + "/Image/temp") + ".jpg";
                    // The upload is requested only when the encoded image has bytes and the hashed
                    // key is non-empty.
                    if (bytes.length > 0 && key != null && key.length() > 0) {
                        BytesUploadTask uploadTask = new BytesUploadTask(uploader, bytes, key);
                        long size = bytes.length;
                        // The check URL carries the size and key. For example, a 2048-byte image
                        // gives fsize=2048, the hashed key, p=1 and t=2. Locale.US keeps the
                        // digits ASCII, and uploadTask is handed to the request.
                        String urlFormat = AppHelper.buildUrl("/v3/upload/check?fsize=%s&key=%s&p=%s&t=%s");
                        AppHelper.getRequest(String.format(Locale.US, urlFormat, Long.valueOf(size), key, Integer.valueOf(1),
                                Integer.valueOf(2)), uploadTask);
                    }
                } else if (firstPhoto.startsWith("http")) {
                    // Entries that are already URLs skip the upload, and every selected photo goes
                    // into picture unchanged.
                    JSONArray pictures = new JSONArray();
                    try {
                        payload.put("s_id", author.sid);
                        payload.put("content", content);
                        if (!TextUtils.isEmpty(relUserId)) {
                            payload.put("rel_u_id", relUserId);
                        }
                        for (String photo : fragment.selectedPhotos) {
                            pictures.put(photo);
                        }
                        payload.put("picture", pictures);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // An empty relUserId posts to the author with flag false. Otherwise the
                    // comment is posted to relUserId with flag true. Either way the selection is
                    // cleared and the image grid is refreshed.
                    if (TextUtils.isEmpty(relUserId)) {
                        CommentActions.addComment(false, author.userId, payload, callback);
                        fragment.selectedPhotos.clear();
                        fragment.imageGridAdapter.update(fragment.selectedPhotos);
                    } else {
                        CommentActions.addComment(true, relUserId, payload, callback);
                        fragment.selectedPhotos.clear();
                        fragment.imageGridAdapter.update(fragment.selectedPhotos);
                    }
                } else {
                    JSONArray pictures = new JSONArray();
                    // Local paths are uploaded together with mode 2. ImagesUploadCallback receives
                    // the list of keys and posts the comment.
                    QiniuUploader.getInstance().upload(fragment.selectedPhotos, 2,
                            new ImagesUploadCallback(fragment, payload, author, content, relUserId, pictures, callback));
                }
            } else {
                // A text-only comment still sends picture, as an empty JSON array.
                JSONArray pictures = new JSONArray();
                try {
                    payload.put("s_id", author.sid);
                    payload.put("content", content);
                    if (!TextUtils.isEmpty(relUserId)) {
                        payload.put("rel_u_id", relUserId);
                    }
                    payload.put("picture", pictures);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(relUserId)) {
                    CommentActions.addComment(false, author.userId, payload, callback);
                    fragment.selectedPhotos.clear();
                } else {
                    CommentActions.addComment(true, relUserId, payload, callback);
                    fragment.selectedPhotos.clear();
                }
            }
            // This runs straight after the post or upload is started, without waiting for its
            // result, and closes the edit panel, the dim background and the keyboard.
            fragment.editBodyLayout.setVisibility(View.GONE);
            fragment.blackBackground.setVisibility(View.GONE);
            ScreenMetrics.hideKeyboard(fragment.commentEdit);
        }
    }
}
