/*
 * Handles a tap on a comment in a home card's comment list, finding the comment by its index in
 * the post's comments. The viewer's own comment opens the action popup in mode 2 anchored at its
 * row, while anyone else's opens the comment panel as a reply to that author, with
 * CommentPostCallback applying the result.
 */
package com.zenbezo.minishare.moments.show;

import app.circle.model.Circle;
import app.circle.model.Comment;
import app.util.common.AppUtil;

import com.zenbezo.minishare.moments.show.view.CommentListView;

public class CommentItemClickListener implements CommentListView.CommentClickListener {
    public final CircleAdapter.HomeViewHolder holder;
    public final Circle circle;

    public CommentItemClickListener(CircleAdapter.HomeViewHolder holder, Circle circle) {
        this.holder = holder;
        this.circle = circle;
    }

    @Override
    public void onItemClick2(int position) {
        final Comment comment = circle.comments.get(position);
        if (comment.userId.equals(holder.getAdapter().currentUserId)) {
            AppUtil.showPopupMenu(holder.getAdapter().activity, holder.getAdapter(), circle,
                    comment,
                    holder.commentList.getChildAt(position),
                    2);
        } else {
            // Without a listener, a tap on someone else's comment does nothing.
            if (holder.getAdapter().listener != null) {
                ((CircleFragment.CircleItemListener)(holder.getAdapter().listener)).showCommentPanel(
                        circle, holder.getAdapter().progressDialog, comment.userId, true,
                        new CommentPostCallback(this));
            }
        }
    }
}
