/*
 * Finishes a reply started from CommentItemClickListener. On success it appends the server's
 * comment to the post, bumps the fragment's commentCount, redraws the post and broadcasts the
 * change. Success and failure both close the progress dialog that openCommentInput created.
 */
package com.zenbezo.minishare.ui.activity.circledetail;

import shared.kit.app.data.circle.CircleApi;
import shared.kit.app.data.circle.model.CircleLike;
import shared.kit.app.data.event.CircleEventCenter;

import org.json.JSONObject;

public class CommentPostCallback implements CircleApi.CommentCallback {
    public final CommentItemClickListener listener;

    public CommentPostCallback(CommentItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        listener.fragment.progressDialog.dismiss();
        CircleLike circleLike = new CircleLike(jsonObject);
        listener.feed.likes.add(circleLike);
        listener.fragment.commentCount++;
        listener.fragment.bindFeed(listener.feed);
        listener.fragment.commentList.setData(listener.feed.likes, listener.fragment.getActivity());
        // The reply path passes true here, while the plain comment path in SnsMenuClickListener
        // passes false.
        CircleEventCenter.getInstance().notifyCommentChanged(listener.feed.id, true, jsonObject);
    }

    @Override
    public void onFailure() {
        listener.fragment.progressDialog.dismiss();
    }
}
