/*
 * Handles taps on a comment row in a home card. A comment by someone else opens comment input as a
 * reply to its author, and ReplyCallback applies the result; a tap on one's own comment opens the
 * action menu instead.
 */
package com.zenbezo.minishare.ui.activity.showfriendscircle;

import com.zenbezo.minishare.moments.show.view.CommentListView;

import core.shared.app.data.circle.bean.CircleBean;
import shared.kit.app.data.circle.model.CircleLike;
import base.app.main.logic.util.ToastUtil;

public class CommentItemClickListener implements CommentListView.OnItemClickListener {
    public final CircleAdapter.HomeViewHolder holder;
    public final CircleBean bean;

    public CommentItemClickListener(CircleAdapter.HomeViewHolder holder, CircleBean bean) {
        this.holder = holder;
        this.bean = bean;
    }

    @Override
    public void onItemClick(int position) {
        CircleLike comment = this.bean.comments.get(position);
        // The author is checked against the adapter's stored user id. A reply passes the author's
        // id and true, where a new comment on the post passes an empty string and false.
        if (!comment.userId.equals(this.holder.getHomeAdapter().currentUserId)) {
            CircleAdapter adapter = this.holder.getHomeAdapter();
            CircleAdapter.ActionListener actionListener = adapter.actionListener;
            if (actionListener != null) {
                ((CircleFragment.CircleItemListener) actionListener).showCommentInput(this.bean, adapter.progressDialog, comment.userId, true, new ReplyCallback(this));
            }
        } else {
            CircleAdapter adapter = this.holder.getHomeAdapter();
            ToastUtil.showActionMenu(adapter.activity, adapter, this.bean, comment, this.holder.commentList.getChildAt(position), 2);
        }
    }
}
