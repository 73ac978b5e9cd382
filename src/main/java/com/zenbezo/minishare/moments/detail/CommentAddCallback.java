/*
 * Finishes a reply posted from the moment detail screen. On success it builds a Comment from the
 * returned JSON, appends it to the handler's moment, raises the fragment's comment count and
 * redraws; on failure it only closes the fragment's progress dialog.
 */
package com.zenbezo.minishare.moments.detail;

import circle.comment.CommentActions;
import app.circle.model.Comment;
import c.f.b.c.event.EventDispatcher;

import org.json.JSONObject;

public class CommentAddCallback implements CommentActions.CommentCallback
{
    public final CommentItemHandler handler;

    public CommentAddCallback(CommentItemHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void onSuccess(JSONObject target)
    {
        handler.owner.progressDialog.dismiss();
        Comment comment = new Comment(target);
        handler.moments.comments.add(comment);
        handler.owner.commentCount++;
        handler.owner.bindMoments(handler.moments);
        handler.owner.commentList.setData(handler.moments.comments, handler.owner.getActivity());
        // Reports the new comment flagged true, where the fragment's top-level comment path
        // reports false.
        EventDispatcher.getInstance().notifyResult(handler.moments.sid, true, target);
    }

    @Override
    public void onFailure()
    {
        handler.owner.progressDialog.dismiss();
    }
}
