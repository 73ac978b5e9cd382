/*
 * Completes a reply started from CommentItemClickListener: it dismisses the adapter's progress
 * dialog on every outcome, and on success appends the server's comment to that post and caches it.
 */
package com.zenbezo.minishare.ui.activity.showfriendscircle;

import com.brivanix.zapyago.R;

import shared.kit.app.data.circle.CircleApi;
import shared.kit.app.data.circle.model.CircleLike;
import base.app.main.logic.util.ToastUtil;

import org.json.JSONObject;

public class ReplyCallback implements CircleApi.CommentCallback {
    public final CommentItemClickListener listener;

    public ReplyCallback(CommentItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(JSONObject response) {
        // On success the parsed reply goes to the end of the list, the whole adapter refreshes and
        // the post is saved; failure only shows a toast.
        this.listener.holder.getHomeAdapter().progressDialog.dismiss();
        CircleLike comment = new CircleLike(response);
        this.listener.bean.comments.add(comment);
        this.listener.holder.getHomeAdapter().notifyDataSetChanged();
        // update cache
        this.listener.holder.getHomeAdapter().cacheManager.saveComment(this.listener.bean);
    }

    @Override
    public void onFailure() {
        this.listener.holder.getHomeAdapter().progressDialog.dismiss();
        ToastUtil.showToast(R.string.release_fail);
    }
}
