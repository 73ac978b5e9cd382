/*
 * Routes taps on comment rows of the moment detail screen using the fragment and moment given at
 * construction. Tapping the current user's comment opens the popup menu in mode 2 on that row;
 * tapping anyone else's opens the shared comment input aimed at that author, with a
 * CommentAddCallback to fold the reply in.
 */
package com.zenbezo.minishare.moments.detail;

import circle.comment.CommentActions;
import app.circle.model.Circle;
import app.circle.model.Comment;
import app.util.common.AppUtil;

import com.zenbezo.minishare.moments.show.view.CommentListView;

public class CommentItemHandler implements CommentListView.CommentClickListener
{
    public final MomentsDetailFragment owner;
    public final Circle moments;

    public CommentItemHandler(MomentsDetailFragment owner, final Circle moments)
    {
        this.owner = owner;
        this.moments = moments;
    }

    @Override
    public void onItemClick2(int position)
    {
        // The position indexes both moments.comments and the list's child views, so the rows must
        // stay in the same order as that list.
        Comment comment = moments.comments.get(position);
        // Own comment opens its action menu, another user's comment opens a reply
        if (comment.userId.equals(owner.currentUserId)) {
            AppUtil.showPopupMenu(owner.getContext(), owner, moments, comment, owner.commentList.getChildAt(position), 2);
        } else {
            // The callback keeps this handler so it can reach the same fragment and moment when
            // the reply returns.
            CommentActions.CommentCallback callback = new CommentAddCallback(this);
            MomentsDetailFragment.openCommentInput(owner, moments, comment.userId, callback);
        }
    }
}
