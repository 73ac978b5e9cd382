/*
 * Shows one circle post in detail and lets the viewer like, unlike, comment, reply, copy, delete
 * comments and delete the post. initData gets the post from its arguments, either by id from the
 * local database or as JSON, and bindFeed redraws the whole page from that CircleBean. Successful
 * like, unlike, comment and comment-delete calls change the bean's lists and then call bindFeed
 * again. openCommentInput must run before any comment callback, because it creates the
 * progressDialog that those callbacks dismiss. likeCount and commentCount hold net changes that
 * onLeft reports back to the caller, and CircleEventCenter broadcasts each change to other
 * listeners.
 */
package com.zenbezo.minishare.ui.activity.circledetail;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.profile.ProfileManager;
import com.zenbezo.minishare.ui.activity.photopicker.intent.PhotoPreviewIntent;
import com.zenbezo.minishare.ui.activity.showfriendscircle.ImageGridAdapter;
import com.zenbezo.minishare.moments.show.LikesAdapter;
import com.zenbezo.minishare.moments.show.NineRecycleAdapter;
import com.zenbezo.minishare.moments.show.PanelImageAdapter;
import com.zenbezo.minishare.moments.show.WsGridLayoutManger;
import com.zenbezo.minishare.moments.show.keyBoardAbout.KPSwitchPanelLinearLayout;
import com.zenbezo.minishare.moments.show.view.CommentListView;
import com.zenbezo.minishare.moments.show.view.ExpandTextView;
import com.zenbezo.minishare.moments.show.view.SnsPopupWindow;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.ui.dialog.normal.DmProgressDialog;
import com.zenbezo.minishare.ui.view.customview.DmCircularImageView;
import com.zenbezo.minishare.ui.view.emptyview.EmptyView;
import com.zenbezo.minishare.ui.view.popviewbottom.BottomPopupOption;
import com.zenbezo.minishare.ui.view.titleview.TitleView;

import shared.kit.base.util.time.DateUtil;
import shared.kit.base.account.AccountManager;
import shared.kit.base.account.UserInfo;
import core.shared.base.net.HttpRequester;
import device.identity.NetworkUtil;
import app.boot.AppContext;
import shared.kit.app.data.circle.CircleApi;
import shared.kit.app.data.circle.db.CircleDatabase;
import app.circle.db.CircleDbManager;
import core.shared.app.data.circle.bean.CircleBean;
import shared.kit.app.data.circle.model.CircleComment;
import shared.kit.app.data.circle.model.CircleLike;
import shared.kit.app.data.event.CircleEventCenter;
import shared.kit.app.data.event.listener.CircleEventListener;
import shared.kit.app.data.http.callback.BaseCallback;
import com.app.main.logic.http.callback.JsonCallback;
import base.app.main.logic.util.ToastUtil;
import shared.kit.app.ui.page.detail.FocusListener;
import shared.kit.app.ui.page.detail.HintProfileCallback;
import shared.kit.app.ui.page.detail.KeyboardPanelListener;
import shared.kit.app.ui.page.detail.PhotoClickListener;
import shared.kit.app.ui.page.detail.SendClickListener;
import app.moments.detail.ShowKeyboardTask;
import shared.kit.app.ui.page.circle.keyboard.FocusHelper;
import shared.kit.app.ui.page.circle.keyboard.KeyboardPanelHelper;
import shared.kit.app.ui.page.circle.popup.ActionItem;
import shared.kit.app.ui.page.circle.popup.CircleActionListener;
import core.shared.app.utils.input.KeyboardUtil;
import okhttp3.Call;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the CircleActionListener that ToastUtil.showCommentMenu calls back for copy and delete,
 * and as the title view's listener for the back action.
 */
public class FriendsCircleDetailFragment extends BaseFragment implements CircleActionListener {

    /**
     * Net like change made on this page: +1 after a like, -1 after an unlike. onLeft reports only
     * the values +1 and -1.
     */
    public int likeCount;
    /**
     * Net count of comments added minus comments deleted here. It can go below zero when existing
     * comments are deleted.
     */
    public int commentCount;
    public String currentUserId;
    /**
     * Index of the post in the calling list, passed to notifyBeanChanged when leaving.
     */
    public int position;
    public CircleBean feed;

    public TitleView titleView;

    public RelativeLayout backgroundLayout;

    public DmCircularImageView headImage;
    public TextView nameText;

    public View digDivider;

    public ExpandTextView contentText;
    public TextView timeText;

    public LinearLayout commentBody;
    public RecyclerView likeRecycler;
    public LinearLayout likeLayout;
    public ImageView snsButton;
    public CommentListView commentList;
    public SnsPopupWindow snsPopupWindow;

    public LinearLayout editBodyLayout;
    public EditText circleEdit;
    public ImageView sendButton;
    public ImageView pictureButton;
    public TextView deleteButton;

    public EmptyView emptyView;


    public ImageView reportButton;
    public LikesAdapter likesAdapter;
    public ImageGridAdapter imageGridAdapter;
    public RecyclerView nineGridRecycler;
    public RecyclerView photoRecycler;

    /**
     * Emoji image URLs from loadEmojis, shown in the photo panel.
     */
    public ArrayList<String> photoUrls = new ArrayList<>();
    /**
     * Pictures picked for the comment being written, filled either from the emoji panel or from
     * the picker result in onActivityResult.
     */
    public ArrayList<String> selectedPhotos;

    public PanelImageAdapter panelImageAdapter;

    public KPSwitchPanelLinearLayout photoPanel;
    public TextView photoLabel;
    public GridView commentGrid;
    /**
     * Replaced on every openCommentInput call and stays null until the first one.
     */
    public DmProgressDialog progressDialog;
    public ProfileManager profileManager;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_circle_detail;
    }

    @Override
    public void initData() {
        // bindFeed below uses the views assigned in initView, so those must already be set when
        // this runs.
        super.initData();
        Bundle arguments = getArguments();
        currentUserId = AccountManager.getInstance().getUserId();
        profileManager = new ProfileManager(null);
        // A missing position argument reads as 0 from Bundle.getInt, and onLeft then still
        // notifies for index 0.
        String json = arguments.getString("arg_circle_bean_data");
        position = arguments.getInt("arg_circle_bean_position");
        String circleBeanId = arguments.getString("arg_circle_bean_have");
        // A stored id takes precedence over the JSON argument, and the post is then loaded from
        // CircleDbManager.
        if (circleBeanId != null) {
            CircleBean queryBean = CircleDbManager.getInstance().queryBean(circleBeanId);
            feed = queryBean;
            bindFeed(queryBean);
            loadEmojis();
        } else {
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject object = new JSONObject(json);
                    feed = new CircleBean(object);
                    bindFeed(feed);
                    loadEmojis();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void initEventBusListener() {
        super.initEventBusListener();
        mEventBusListener = new CircleEventListener() {
            @Override
            public void onConnectivityChanged(Intent intent) {
                String action = intent.getAction();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
                        && NetworkUtil.isNetworkConnected()
                        && isResumed()) {
                    // 网络重连后
                    onNetworkReconnected(FriendsCircleDetailFragment.this);
                }
            }
        };
    }

    /**
     * Static entry point so the anonymous listener can reach loadEmojis on the enclosing fragment.
     */
    public static void onNetworkReconnected(FriendsCircleDetailFragment arg) {
        arg.loadEmojis();
    }

    @Override
    public void initView() {
        super.initView();

        View view = getView();
        if (view == null) return;
        titleView = view.findViewById(R.id.title_view);
        titleView.setCenterTitle("");
        titleView.setOnTitleViewListener(this);

        headImage = view.findViewById(R.id.headIv);
        nameText = view.findViewById(R.id.nameTv);
        digDivider = view.findViewById(R.id.lin_dig);
        contentText = view.findViewById(R.id.contentTv);
        timeText = view.findViewById(R.id.timeTv);
        commentBody = view.findViewById(R.id.digCommentBody);
        likeRecycler = view.findViewById(R.id.like_ava);
        likeLayout = view.findViewById(R.id.ll_like);
        snsButton = view.findViewById(R.id.snsBtn);
        commentList = view.findViewById(R.id.commentList);
        snsPopupWindow = new SnsPopupWindow(getActivity());

        editBodyLayout = view.findViewById(R.id.editTextBodyLl);
        circleEdit = view.findViewById(R.id.circleEt);
        sendButton = view.findViewById(R.id.sendIv);
        pictureButton = view.findViewById(R.id.picture_choice);
        deleteButton = view.findViewById(R.id.deleteBtn);
        reportButton = view.findViewById(R.id.report_btn);
        emptyView = view.findViewById(R.id.vb_no_web);
        nineGridRecycler = view.findViewById(R.id.nineRecycleview);
        photoRecycler = view.findViewById(R.id.recycler_view);


        backgroundLayout = view.findViewById(R.id.rl_blackground);

        //波斯语和阿拉伯语使用从右到左的发送按钮
        String language = getResources().getConfiguration().locale.getLanguage().trim();
        if (language.equals("fa") || language.equals("ar")) {
            sendButton.setImageResource(R.drawable.selector_send_rtl);
        }

        selectedPhotos = new ArrayList<>();
        pictureButton = view.findViewById(R.id.picture_choice);
        photoLabel = view.findViewById(R.id.tv_photo);
        photoPanel = view.findViewById(R.id.ll_photos);
        commentGrid = view.findViewById(R.id.comment_gridView);
        int width = getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().densityDpi;
        // The grid holds the chosen pictures for the draft comment, one per row.
        commentGrid.setNumColumns(1);
        commentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a picture opens the preview screen at that index over the whole selected
                // list. An empty selection ignores the tap.
                if (selectedPhotos.size() > 0) {
                    Intent intent = new PhotoPreviewIntent(AppContext.context);
                    intent.putExtra("extra_current_item", position);
                    intent.putStringArrayListExtra("extra_photos", selectedPhotos);
                    intent.putExtra("skip_code", 1006);
                    AppContext.context.startActivity(intent);
                    AppContext.context.overridePendingTransition(0, 0);
                }
            }
        });

        imageGridAdapter = new ImageGridAdapter(getContext(), true, new ImageGridAdapter.OnClearListener() {
            @Override
            public void onClear() {
                // Clearing from the grid adapter also empties the selection, so a send after
                // clearing has nothing attached.
                selectedPhotos.clear();
            }
        });
        commentGrid.setAdapter(imageGridAdapter);

        int spanCount = 2;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        // With HORIZONTAL orientation the span count of 2 sets two rows that scroll sideways.
        gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        panelImageAdapter = new PanelImageAdapter(getContext(), new PanelImageAdapter.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(int index) {
                // Picking an emoji replaces the whole selection, so at most one emoji is attached.
                // For example, tapping index 3 leaves selectedPhotos holding only photoUrls[3].
                if (photoUrls.size() > 0) {
                    selectedPhotos.clear();
                    selectedPhotos.add(photoUrls.get(index));
                    imageGridAdapter.update(selectedPhotos);
                }
            }
        });
        photoRecycler.setLayoutManager(gridLayoutManager);
        photoRecycler.setAdapter(panelImageAdapter);
    }

    @Override
    public void onLeft() {
        // Only an exact +1 or -1 is reported. A like followed by an unlike nets 0 and sends no
        // like result.
        if (likeCount == -1) {
            Intent intent = new Intent();
            intent.putExtra("add_like_key", -1);
            getActivity().setResult(102, intent);
        } else if (likeCount == 1) {
            Intent intent = new Intent();
            intent.putExtra("add_like_key", 1);
            getActivity().setResult(102, intent);
        }
        // Deleting more comments than were added leaves commentCount at 0 or below, so this key is
        // not sent.
        if (commentCount > 0) {
            Intent intent = new Intent();
            intent.putExtra("add_comm_key", commentCount);
            getActivity().setResult(102, intent);
        }
        // Lets list screens listening on CircleEventCenter replace their copy of this post at its
        // index.
        if (position >= 0) {
            CircleEventCenter.getInstance().notifyBeanChanged(position, feed);
        }
        getActivity().onBackPressed();
    }

    @Override
    public void onCopyComment(CircleBean bean, CircleLike like) {
        ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // A null like means the long press was on the post body, as bindFeed passes null there, so
        // the post text is copied instead of a comment.
        if (like == null) {
            cmb.setPrimaryClip(ClipData.newPlainText("Label", bean.content));
        } else {
            cmb.setPrimaryClip(ClipData.newPlainText("Label", like.content));
        }
        ToastUtil.showToast(R.string.scan_copy_to_clipboard);
    }

    @Override
    public void onDeleteComment(final CircleBean bean, final CircleLike like) {
        // The server call gets the post owner's id, the comment id and the post id. The local list
        // changes only after success.
        CircleApi.deleteComment(bean.userId, like.id, bean.id, new CircleApi.CommentCallback() {
            @Override
            public void onFailure() {
                ToastUtil.showToast(R.string.delete_fail);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The comment is removed from bean.likes before the redraw, so bindFeed rebuilds
                // commentList without it.
                bean.likes.remove(like);
                refreshFeed(FriendsCircleDetailFragment.this, bean);
                commentCount--;
                CircleEventCenter eventCenter = CircleEventCenter.getInstance();
                long feedId = bean.id;
                long commentId = like.id;
                //通知所有监听者评论已删除
                for (CircleEventListener listener : eventCenter.listeners) {
                    listener.onCommentDeleted(feedId, commentId);
                }
            }
        });
    }

    @Override
    public void onCommentClick(CircleLike like) {

    }

    /**
     * Handles the post's action popup: entry 0 likes or unlikes, and entry 1 opens the comment
     * input.
     */
    public class SnsMenuClickListener implements SnsPopupWindow.ItemClickListener {
        /**
         * Belongs to one listener instance, and a new instance is created on each tap of
         * snsButton. The 700 ms guard therefore spans only the taps within one showing of the
         * popup.
         */
        public long lastClickTime = 0L;

        @Override
        public void onItemClick(ActionItem actionItem, int position) {
            switch (position) {
                case 0://赞
                    // Example: a first tap at 1000 ms passes and stores 1000, while a second tap
                    // at 1500 ms gives 500 < 700 and is dropped.
                    long currentTimeMillis = System.currentTimeMillis();
                    //双击过快就 不进行点赞操作
                    if (currentTimeMillis - lastClickTime < 700) return;
                    lastClickTime = System.currentTimeMillis();
                    String action = getActivity().getString(R.string.zan_action);
                    // bindFeed sets this title from likesAdapter.isLiked, so the title shown
                    // decides whether the tap likes or unlikes.
                    if (action.equals(actionItem.title.toString())) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("s_id", feed.id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CircleApi.like(feed.userId, jsonObject, new CircleApi.CommentCallback() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                // A placeholder entry carrying only the current user's id goes to
                                // the front of feed.comments, which bindFeed shows in the like
                                // avatars.
                                CircleComment circleLike = new CircleComment();
                                circleLike.userId = currentUserId;
                                feed.comments.add(0, circleLike);
                                bindFeed(feed);
                                likeCount++;
                                CircleEventCenter mircleEventListener = CircleEventCenter.getInstance();
                                mircleEventListener.notifyLikeChanged(feed.id, feed.userId, true);
                            }

                            // A failed like changes nothing locally, and likeCount stays
                            // unchanged.
                            @Override
                            public void onFailure() {

                            }
                        });
                    } else {//取消赞
                        HttpRequester.deleteLike(feed.id, new JsonCallback() {
                            @Override
                            public void onSuccess(Object response, int id) {
                                JSONObject jsonObject = (JSONObject) response;
                                // A new entry with the current user's id is built here to remove
                                // the user's like from feed.comments.
                                CircleComment circleLike = new CircleComment();
                                circleLike.userId = currentUserId;
                                feed.comments.remove(circleLike);
                                bindFeed(feed);
                                likeCount--;
                                CircleEventCenter mircleEventListener = CircleEventCenter.getInstance();
                                mircleEventListener.notifyLikeChanged(feed.id, feed.userId, false);
                            }

                            @Override
                            public void onFailure(Call call, Exception e, int id) {
                                // A failed unlike is only logged and leaves the UI and likeCount
                                // as they were.
                                Log.e("pqr", new StringBuilder("delete like fail")
                                        .append(e.getMessage()).toString());
                            }
                        });
                    }
                    break;

                case 1://评论
                    // An empty commentId gives the generic hint and a comment on the post itself
                    // rather than a reply.
                    openCommentInput(FriendsCircleDetailFragment.this, feed, "", new CircleApi.CommentCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            progressDialog.dismiss();
                            CircleLike circleLike = new CircleLike(jsonObject);
                            // bindFeed then rebuilds commentList from feed.likes, which now
                            // includes the new comment.
                            feed.likes.add(circleLike);//添加评论
                            bindFeed(feed);
                            commentCount++;
                            CircleEventCenter.getInstance().notifyCommentChanged(feed.id, false, jsonObject);
                        }

                        @Override
                        public void onFailure() {
                            progressDialog.dismiss();
                        }
                    });
                    break;
            }
        }
    }

    private void setDiv(CircleBean feed) {
        // The divider between the like avatars and the comment list shows only when both are
        // present.
        if (feed.hasLikes() && feed.hasComments()) {
            digDivider.setVisibility(View.VISIBLE);
        } else {
            digDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 11 with RESULT_OK is handled here. The picked paths come in the
        // select_result list and replace any earlier selection.
        if (resultCode == Activity.RESULT_OK && requestCode == 11) {
            ArrayList<String> photoList = data.getStringArrayListExtra("select_result");
            selectedPhotos.clear();
            selectedPhotos.addAll(photoList);

            // Hiding the keyboard on return keeps it from covering the picture grid.
            KeyboardUtil.hide(circleEdit);
            if (selectedPhotos.size() > 0) {
                imageGridAdapter.update(selectedPhotos);
            }
        }
    }

    /**
     * Redraws the page from feed and is called again after each change. Sections start hidden and
     * are shown again only when feed has data for them.
     */
    public final void bindFeed(final CircleBean feed) {
        if (feed == null) return;
        likeLayout.setVisibility(View.GONE);
        commentBody.setVisibility(View.GONE);
        commentList.setVisibility(View.GONE);
        // result holds any profile available at once, and the callback fills in the avatar and
        // name when the profile loads later.
        ProfileManager.ProfileResult result = profileManager.getProfile(feed.userId, new ProfileManager.ProfileCallback() {
            @Override
            public void onProfileLoaded(UserInfo userInfo, String requestId) {
                if (userInfo != null) {
                    // The avatar loads only when the URL is non-empty and
                    // HttpRequester.isImageLoadBlocked returns false.
                    if (!(TextUtils.isEmpty(userInfo.getAvatar()) || HttpRequester.isImageLoadBlocked(AppContext.context))) {
                        Glide.with(AppContext.context).load(userInfo.getAvatar()).into(headImage);
                    }
                    String nickname = userInfo.getNickname();
                    if (nickname.length() > 0) {
                        nameText.setText(nickname);
                    }
                }
            }

            @Override
            public void onProfileFailed(String requestId) {

            }
        });
        if (result.userInfo != null) {
            if (!TextUtils.isEmpty(result.userInfo.getAvatar())) {
                Glide.with(getActivity()).load(result.userInfo.getAvatar()).into(headImage);
            }
            nameText.setText(result.userInfo.getNickname());
        }

        if (!feed.userId.equals(currentUserId) && feed.userType != 0) {
            reportButton.setVisibility(View.GONE);
        } else {
            reportButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(feed.content)) {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(feed.content);
        } else {
            contentText.setVisibility(View.GONE);
        }
        // This check is for null only, so an empty string still gets the listener even though the
        // text view is hidden.
        boolean hasText = feed.content != null;
        if (hasText) {
            //长按正文弹出复制菜单
            TextView contentText = this.contentText.findViewById(R.id.contentText);
            contentText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ToastUtil.showCommentMenu(getContext(), FriendsCircleDetailFragment.this, feed, null, FriendsCircleDetailFragment.this.contentText, 3);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }

        int picCount = feed.pictures.size();
        if (picCount > 0) {
            nineGridRecycler.setNestedScrollingEnabled(false);
            nineGridRecycler.setVisibility(View.VISIBLE);
            RecyclerView.LayoutManager layoutManager;
            // Columns follow the picture count: 1 gives one column, 4 gives a 2x2 grid, and any
            // other count gives three columns, for example 5 pictures in rows of 3 and 2.
            if (picCount == 1) {
                layoutManager = new WsGridLayoutManger(getContext(), 1, GridLayoutManager.VERTICAL, false);
            } else if (picCount == 4) {
                layoutManager = new WsGridLayoutManger(getContext(), 2, GridLayoutManager.VERTICAL, false);
            } else {
                layoutManager = new WsGridLayoutManger(getContext(), 3, GridLayoutManager.VERTICAL, false);
            }
            NineRecycleAdapter recycleAdapter = new NineRecycleAdapter(getContext(), true, feed, 0);
            nineGridRecycler.setLayoutManager(layoutManager);
            nineGridRecycler.setAdapter(recycleAdapter);
            recycleAdapter.setPictures(feed.pictures);
        } else {
            nineGridRecycler.setVisibility(View.GONE);
        }

        // createTime is read as epoch milliseconds.
        timeText.setText(DateUtil.format(new Date(feed.createTime)));

        // Nothing here sets this button back to GONE. Posts from other users keep whatever
        // visibility it already had.
        if (feed.userId.equals(currentUserId)) {
            deleteButton.setVisibility(View.VISIBLE);
        }

        if (feed.hasComments() || feed.hasLikes()) {
            commentBody.setVisibility(View.VISIBLE);
            setDiv(feed);
        } else {
            commentBody.setVisibility(View.GONE);
        }


        // A fresh adapter is created on every redraw. The isLiked check further down reads this
        // new adapter.
        likesAdapter = new LikesAdapter(AppContext.context);
        likeRecycler.setAdapter(likesAdapter);
        if (feed.hasLikes()) {
            likeRecycler.setNestedScrollingEnabled(false);
            likeLayout.setVisibility(View.VISIBLE);
            // Like avatars are laid out eight per row.
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 8);
            layoutManager.setOrientation(GridLayoutManager.VERTICAL);
            likeRecycler.setLayoutManager(layoutManager);
            List<CircleComment> comments = feed.comments;
            // The adapter's list is replaced, not appended to, so repeated redraws do not
            // duplicate avatars.
            if (comments != null) {
                likesAdapter.likeList.clear();
                likesAdapter.likeList.addAll(comments);
                likesAdapter.notifyDataSetChanged();
            }
        } else {
            likeLayout.setVisibility(View.GONE);
        }
        if (feed.hasComments()) {
            commentList.setOnItemClickListener(new CommentItemClickListener(this, feed));
            commentList.setOnItemLongClickListener(new CommentListView.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(int position) {
                    CircleLike comment = feed.likes.get(position);
                    // Long-pressing the user's own comment opens menu variant 2, and long-pressing
                    // anyone else's opens variant 3.
                    if (comment.userId.equals(currentUserId)) {
                        ToastUtil.showCommentMenu(getContext(), FriendsCircleDetailFragment.this, feed, comment, commentList.getChildAt(position), 2);
                    } else {
                        ToastUtil.showCommentMenu(getContext(), FriendsCircleDetailFragment.this, feed, comment, commentList.getChildAt(position), 3);
                    }
                }
            });
            commentList.setData(feed.likes, getActivity());
            commentList.setVisibility(View.VISIBLE);
        } else {
            commentList.setVisibility(View.GONE);
        }
        // This title is what SnsMenuClickListener compares against zan_action to choose between a
        // like and an unlike.
        if (likesAdapter.isLiked(currentUserId)) {
            snsPopupWindow.getmActionItems().get(0).title = ToastUtil.getText(R.string.cancel_zan_action);
        } else {
            snsPopupWindow.getmActionItems().get(0).title = ToastUtil.getText(R.string.zan_action);
        }
        snsPopupWindow.update();
        snsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                snsPopupWindow.showPopupWindow(view);
                // The click listener is replaced on every tap, which also resets the double-tap
                // timer.
                snsPopupWindow.setmItemClickListener(new SnsMenuClickListener());
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final BottomPopupOption bottomPopupOption = new BottomPopupOption(getActivity());
                // The sheet offers one option, so any index selected deletes the post.
                bottomPopupOption.options = new String[]{getResources().getString(R.string.delete_alert)};
                bottomPopupOption.show();

                bottomPopupOption.onOptionClickListener = new BottomPopupOption.OnOptionClickListener() {
                    @Override
                    public void onItemClick(int index) {

                        HttpRequester.deleteCircle(feed.id, new BaseCallback() {
                            @Override
                            public void onSuccess(Object response, int id) {
                                bottomPopupOption.dismiss();
                                // On server success the local copy is removed from CircleDatabase
                                // and event 1 is broadcast before the screen closes.
                                CircleDatabase circleDatabase = new CircleDatabase(AppContext.appContext);
                                circleDatabase.delete(String.valueOf(feed.id));

                                CircleEventCenter.getInstance().notifyEvent(1);
                                // getActivity can be null if the fragment was detached before the
                                // reply arrived.
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }

                            @Override
                            public void onFailure(Call call, Exception e, int id) {
                                ToastUtil.showToast(R.string.delete_fail);
                            }
                        });
                    }
                };
            }
        });

    }

    /**
     * Opens the comment input bar. commentId is empty for a comment on the post, and otherwise it
     * holds the id of the user being replied to. callback receives the server result from the send
     * button.
     */
    public static void openCommentInput(final FriendsCircleDetailFragment friendsCircleFragment, final CircleBean feed, String commentId, final CircleApi.CommentCallback callback) {
        friendsCircleFragment.backgroundLayout.setVisibility(View.VISIBLE);
        friendsCircleFragment.editBodyLayout.setVisibility(View.VISIBLE);
        DmProgressDialog.Builder builder = new DmProgressDialog.Builder(friendsCircleFragment.getActivity());
        builder.messageId = R.string.uploading;
        builder.cancelable = false;
        // A new non-cancelable uploading dialog is created here, and the callback passed in is
        // expected to dismiss it.
        friendsCircleFragment.progressDialog = new DmProgressDialog(builder, null);
        friendsCircleFragment.circleEdit.setText("");
        friendsCircleFragment.circleEdit.setFocusable(true);
        friendsCircleFragment.circleEdit.setFocusableInTouchMode(true);
        friendsCircleFragment.circleEdit.requestFocus();
        if (TextUtils.isEmpty(commentId)) {
            String commentHint = friendsCircleFragment.getString(R.string.hint_comment);
            SpannableString spannableString = new SpannableString(commentHint);
            friendsCircleFragment.circleEdit.setHint(spannableString);
        } else {
            // The reply target's id is looked up as a profile, and the hint becomes "@" plus the
            // nickname when the profile is available at once.
            ProfileManager.ProfileResult result = friendsCircleFragment.profileManager.getProfile(commentId, new HintProfileCallback(friendsCircleFragment));
            if (result.userInfo != null) {
                String commentHint_u = new StringBuilder("@").append(result.userInfo.nickname).toString();
                SpannableString spannableString = new SpannableString(commentHint_u);
                friendsCircleFragment.circleEdit.setHint(spannableString);
            }

        }
        // The keyboard is shown 100 ms later on a Timer thread through ShowKeyboardTask.
        new Timer().schedule(new ShowKeyboardTask(friendsCircleFragment), 100L);
        KeyboardPanelHelper.attach(AppContext.context, friendsCircleFragment.photoPanel, new KeyboardPanelListener(friendsCircleFragment));
        FocusHelper.bind(friendsCircleFragment.photoPanel, friendsCircleFragment.pictureButton, friendsCircleFragment.circleEdit, new FocusListener(friendsCircleFragment));

        // Each call replaces the send listener, so only the target and callback from the latest
        // call are used.
        friendsCircleFragment.sendButton.setOnClickListener(new SendClickListener(friendsCircleFragment, feed, commentId, callback));
        friendsCircleFragment.photoLabel.setOnClickListener(new PhotoClickListener(friendsCircleFragment));
    }

    public final void loadEmojis() {
        // Fills the emoji panel. The server reply is read as a JSON object whose urls array lists
        // image addresses.
        HttpRequester.get("https://api.example/fcir/emojis", new JsonCallback() {
            @Override
            public void onSuccess(Object response, int id) {
                JSONObject jsonObject = (JSONObject) response;
                // Any earlier URLs are dropped first, so a reload after reconnecting replaces the
                // list instead of adding to it.
                photoUrls.clear();
                emptyView.setVisibility(View.GONE);
                photoRecycler.setVisibility(View.VISIBLE);
                JSONArray array = jsonObject.optJSONArray("urls");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        String item = array.optString(i);
                        // Empty entries are skipped, so ["a","","b"] gives photoUrls of [a, b]. A
                        // missing array leaves the list empty, and the panel still gets it.
                        if (!TextUtils.isEmpty(item)) photoUrls.add(item);
                    }
                }
                panelImageAdapter.setUrls(photoUrls);
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                // On failure the panel is replaced by the empty view until a later reload
                // succeeds.
                photoRecycler.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                e.getMessage();
            }
        });
    }

    /**
     * Static wrapper so anonymous callbacks can redraw the post with the updated bean.
     */
    public static void refreshFeed(FriendsCircleDetailFragment friendsCircleDetailFragment, CircleBean feed) {
        friendsCircleDetailFragment.bindFeed(feed);
    }


}
