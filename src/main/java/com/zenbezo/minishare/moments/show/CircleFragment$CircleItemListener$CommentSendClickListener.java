package com.zenbezo.minishare.moments.show;

import android.text.TextUtils;
import android.view.View;

import circle.comment.CommentActions;
import app.circle.model.Circle;
import app.upload2.QiniuUploader;
import app.moments.circle.ReleaseStatusCallback;
import app.network.NetChecker;
import app.screen.ScreenMetrics;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.util.comm.VersionUtil;

import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the typed comment on a circle, as a reply when relUserId is set, with an optional picture.
 */
public class CircleFragment$CircleItemListener$CommentSendClickListener implements View.OnClickListener {

    public final CircleFragment$CircleItemListener itemListener;
    public final Circle circle;
    public final String relUserId;
    public final CommentActions.CommentCallback callback;

    public CircleFragment$CircleItemListener$CommentSendClickListener(CircleFragment$CircleItemListener c2, Circle circle, String str, CommentActions.CommentCallback callback) {
        this.itemListener = c2;
        this.circle = circle;
        this.relUserId = str;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // With no network, the progress dialog is dismissed before returning; showCommentPanel
        // must have set it, or this throws.
        if (!NetChecker.isNetworkAvailable()) {
            String text =
                    this.itemListener.fragment.getResources().getString(R.string.comm_no_web);
            VersionUtil.showToast(text);
            this.itemListener.fragment.progressDialog.dismiss();
            return;
        }
        String trim = this.itemListener.fragment.commentEditText.getText().toString().trim();
        // A comment needs either text or at least one picture.
        if (TextUtils.isEmpty(trim) && this.itemListener.fragment.selectedPictures.size() <= 0) {
            VersionUtil.showToast(
                    this.itemListener.fragment.getString(R.string.comment_is_empty));
            return;
        }
        this.itemListener.fragment.progressDialog.show();
        CircleFragment fragment = this.itemListener.fragment;
        Circle circle = this.circle;
        final String relUserId = this.relUserId;
        final CommentActions.CommentCallback callback = this.callback;
        Objects.requireNonNull(fragment);
        JSONObject jsonObject = new JSONObject();
        // With no pictures, an empty "picture" array is sent.
        if (fragment.selectedPictures.size() <= 0) {
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("s_id", circle.sid);
                jsonObject.put("content", trim);
                if (!TextUtils.isEmpty(relUserId)) {
                    jsonObject.put("rel_u_id", relUserId);
                }
                jsonObject.put("picture", jsonArray);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            if (TextUtils.isEmpty(relUserId)) {
                CommentActions.addComment(false, circle.userId, jsonObject, callback);
                fragment.selectedPictures.clear();
            } else {
                CommentActions.addComment(true, relUserId, jsonObject, callback);
                fragment.selectedPictures.clear();
            }
        } else if (fragment.selectedPictures.get(0).startsWith("http")) {
            // pictures that are already uploaded are sent as they are
            final JSONArray jsonArray2 = new JSONArray();
            try {
                jsonObject.put("s_id", circle.sid);
                jsonObject.put("content", trim);
                if (!TextUtils.isEmpty(relUserId)) {
                    jsonObject.put("rel_u_id", relUserId);
                }
                for (String pictureUrl : fragment.selectedPictures) {
                    jsonArray2.put(pictureUrl);
                }
                jsonObject.put("picture", jsonArray2);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            if (TextUtils.isEmpty(relUserId)) {
                CommentActions.addComment(false, circle.userId, jsonObject, callback);
                fragment.selectedPictures.clear();
                fragment.commentImageAdapter.update(fragment.selectedPictures);
            } else {
                CommentActions.addComment(true, relUserId, jsonObject, callback);
                fragment.selectedPictures.clear();
                fragment.commentImageAdapter.update(fragment.selectedPictures);
            }
        } else {
            // local pictures are uploaded first
            final JSONArray jsonArray3 = new JSONArray();
            // The selection is copied as a view over the whole list, but it is cleared below while
            // the upload may still read it.
            List<String> list = fragment.selectedPictures.subList(0, fragment.selectedPictures.size());
            QiniuUploader.getInstance().upload((List) list, 2, new ReleaseStatusCallback(fragment, jsonObject, circle, trim, relUserId, jsonArray3, callback));
        }
        // The panel is closed and the selection cleared right away, without waiting for the send
        // to finish.
        this.itemListener.fragment.editBodyLayout.setVisibility(View.GONE);
        this.itemListener.fragment.releaseButton.setVisibility(View.VISIBLE);
        this.itemListener.fragment.blackLayer.setVisibility(View.GONE);
        this.itemListener.fragment.selectedPictures.clear();
        this.itemListener.fragment.commentImageAdapter.update(this.itemListener.fragment.selectedPictures);
        ScreenMetrics.hideSoftInput(this.itemListener.fragment.commentEditText);
    }
}
