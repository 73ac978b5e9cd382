/*
 * Sends the comment typed in CircleFragment's comment bar for one post, either as a plain comment
 * or as a reply. It first checks the network and that there is text or a photo, then shows the
 * progress dialog. It builds a JSON body holding the post id, the text, an optional reply target
 * and the picture list. Local photos go through ImageCompressor and CommentUploadCallback, which
 * take over building and sending. Photo URLs and text-only comments are sent here through
 * CircleApi.sendComment. Afterwards the comment bar is closed and the selection cleared without
 * waiting for the request.
 */
package com.zenbezo.minishare.ui.activity.showfriendscircle;

import android.text.TextUtils;
import android.view.View;

import com.brivanix.zapyago.R;

import app.boot.AppContext;
import shared.kit.app.data.circle.CircleApi;
import core.shared.app.data.circle.bean.CircleBean;
import base.app.main.logic.util.ToastUtil;
import core.shared.app.data.upload.ImageCompressor;
import core.shared.app.ui.activity.circle.CommentUploadCallback;
import core.shared.app.utils.network.NetworkState;
import core.shared.app.utils.input.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentSubmitListener implements View.OnClickListener {
    public final CircleItemListener listener;
    public final CircleBean bean;
    public final String relUserId;
    public final CircleApi.CommentCallback callback;

    public CommentSubmitListener(CircleItemListener listener, CircleBean bean, String relUserId, CircleApi.CommentCallback callback) {
        this.listener = listener;
        this.bean = bean;
        this.relUserId = relUserId;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // Offline, the click only shows a toast and dismisses the dialog, and the comment bar
        // stays open.
        if (!NetworkState.isConnected()) {
            ToastUtil.showToast(listener.fragment.getResources().getString(R.string.comm_no_web));
            listener.fragment.progressDialog.dismiss();
            return;
        }
        String content = listener.fragment.commentEdit.getText().toString().trim();
        // The text is trimmed first, so "   " with no photo counts as empty and shows a toast.
        if (TextUtils.isEmpty(content) && listener.fragment.selectedPhotos.size() <= 0) {
            ToastUtil.showToast(listener.fragment.getString(R.string.comment_is_empty));
            return;
        }

        listener.fragment.progressDialog.show();
        CircleFragment fragment = listener.fragment;
        CircleBean bean = this.bean;
        String relUserId = this.relUserId;
        CircleApi.CommentCallback callback = this.callback;
        if (fragment == null) {
            throw null;
        }
        JSONObject jsonObject = new JSONObject();
        if (fragment.selectedPhotos.size() > 0) {
            // Only the first path is checked. A selection whose first entry starts with http is
            // sent as-is, as picture URLs.
            if (!fragment.selectedPhotos.get(0).startsWith("http")) {
                JSONArray jsonArray = new JSONArray();
                // The compressor gets a copy, so clearing selectedPhotos further down does not
                // alter its input.
                List<String> paths = new ArrayList<>(fragment.selectedPhotos);
                ImageCompressor.getInstance().compress(AppContext.currentActivity, paths, 2, new CommentUploadCallback(fragment, jsonObject, bean, content, relUserId, jsonArray, callback));
            } else {
                JSONArray pictureArray = new JSONArray();
                try {
                    jsonObject.put("s_id", bean.id);
                    jsonObject.put("content", content);
                    if (!TextUtils.isEmpty(relUserId)) {
                        jsonObject.put("rel_u_id", relUserId);
                    }
                    for (String picture : fragment.selectedPhotos) {
                        pictureArray.put(picture);
                    }
                    jsonObject.put("picture", pictureArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A reply is sent to the replied user's id with the flag true. A plain comment is
                // sent to the post's author with false.
                if (TextUtils.isEmpty(relUserId)) {
                    CircleApi.sendComment(false, bean.userId, jsonObject, callback);
                    fragment.selectedPhotos.clear();
                    fragment.imageAdapter.update(fragment.selectedPhotos);
                } else {
                    CircleApi.sendComment(true, relUserId, jsonObject, callback);
                    fragment.selectedPhotos.clear();
                    fragment.imageAdapter.update(fragment.selectedPhotos);
                }
            }
        } else {
            JSONArray pictureArray = new JSONArray();
            try {
                jsonObject.put("s_id", bean.id);
                jsonObject.put("content", content);
                if (!TextUtils.isEmpty(relUserId)) {
                    jsonObject.put("rel_u_id", relUserId);
                }
                jsonObject.put("picture", pictureArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(relUserId)) {
                CircleApi.sendComment(false, bean.userId, jsonObject, callback);
                fragment.selectedPhotos.clear();
            } else {
                CircleApi.sendComment(true, relUserId, jsonObject, callback);
                fragment.selectedPhotos.clear();
            }
        }

        // This clean-up runs for every accepted click, right after the request is sent or the
        // compression is handed off.
        listener.fragment.commentBodyLayout.setVisibility(View.GONE);
        listener.fragment.releaseFab.setVisibility(View.VISIBLE);
        listener.fragment.blackMask.setVisibility(View.GONE);
        listener.fragment.selectedPhotos.clear();
        listener.fragment.imageAdapter.update(listener.fragment.selectedPhotos);
        KeyboardUtil.hideKeyboard(listener.fragment.commentEdit);

    }

}
