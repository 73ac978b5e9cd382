/*
 * Handles a tap on one entry of a post's comment list. Tapping the user's own entry opens comment
 * menu variant 2, and tapping anyone else's entry opens the comment input to reply to that author,
 * with CommentPostCallback handling the result.
 */
package com.zenbezo.minishare.ui.activity.circledetail;

import com.zenbezo.minishare.moments.show.view.CommentListView;

import core.shared.app.data.circle.bean.CircleBean;
import shared.kit.app.data.circle.model.CircleLike;
import base.app.main.logic.util.ToastUtil;

public class CommentItemClickListener implements CommentListView.OnItemClickListener {
    public final FriendsCircleDetailFragment fragment;
    public final CircleBean feed;

    public CommentItemClickListener(FriendsCircleDetailFragment fragment, CircleBean feed) {
        this.fragment = fragment;
        this.feed = feed;
    }

    @Override
    public void onItemClick(int position) {
        // position indexes feed.likes, the same list that bindFeed gave commentList through
        // setData.
        CircleLike like = feed.likes.get(position);
        if (like.userId.equals(fragment.currentUserId)) {
            ToastUtil.showCommentMenu(fragment.getContext(), fragment, feed, like
                    , fragment.commentList.getChildAt(position), 2);
        } else {
            FriendsCircleDetailFragment.openCommentInput(fragment, feed, like.userId, new CommentPostCallback(this));
        }
    }
}
