/*
 * Completes a reply started from CommentItemClickListener: the shared progress dialog is dismissed
 * on both outcomes. On success the server's JSON becomes a Comment appended to the post, the list
 * is redrawn and the post's comments persisted; on failure a release-failed toast appears.
 */
package com.zenbezo.minishare.moments.show;

import circle.comment.CommentActions;
import app.circle.model.Comment;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.util.comm.VersionUtil;

import org.json.JSONObject;

public class CommentPostCallback implements CommentActions.CommentCallback {
    public final CommentItemClickListener itemListener;

    public CommentPostCallback(CommentItemClickListener listener) {
        this.itemListener = listener;
    }

    @Override
    public void onSuccess(JSONObject json) {
        itemListener.holder.getAdapter().progressDialog.dismiss();
        Comment comment = new Comment(json);
        itemListener.circle.comments.add(comment);
        itemListener.holder.getAdapter().notifyDataSetChanged();
        itemListener.holder.getAdapter().dataManager.updateComments(itemListener.circle);
    }

    @Override
    public void onFailure() {
        itemListener.holder.getAdapter().progressDialog.dismiss();
        VersionUtil.showToast(R.string.release_fail);
    }
}
