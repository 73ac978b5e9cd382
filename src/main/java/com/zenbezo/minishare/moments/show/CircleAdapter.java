/*
 * Feeds a RecyclerView with circle posts and draws each one in one of three layouts: a full home
 * card with author, likes, comments and a report button; a compact row with counts and day
 * headers; or an error row for status items. getItemViewType picks the layout from the item's
 * class and the showHomeItem flag, and every holder's bind reads its post from posts by position,
 * with the home and compact holders first running the shared base bind for text, image grid and
 * link card. Like, comment and delete actions call the remote comment API and, only on success,
 * change the post held in posts, refresh the list and persist the changed list through
 * dataManager. Missing link previews are fetched on a background thread that posts message 10 to
 * updateHandler, which swaps the post back in and redraws.
 */
package com.zenbezo.minishare.moments.show;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import user.account.UserProfile;
import user.account.UserSession;
import app.event.job.AppHelper;
import app.boot.AppContext;
import app.chat.store.CardDao;
import app.chat.store.CardRecord;
import circle.comment.CommentActions;
import circle.comment.DeleteLikeCallback;
import app.circle.db.CircleDbHelper;
import app.circle.model.Circle;
import app.circle.model.Comment;
import app.circle.model.Like;
import app.scan.IntentManager;
import app.util.common.AppUtil;
import app.moments.circle.CircleStatusItem;
import app.moments.circle.LinkMatchFilter;
import app.moments.circle.WwwLinkMatchFilter;
import app.ui.message.MessageActionCallback;
import app.ui.message.TextContent;
import app.popup.bottom.BottomPopupMenu;
import app.popup.bottom.CheckToggleListener;
import app.popup.bottom.ReportClickListener;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.profile.ProfileManager;
import com.zenbezo.minishare.moments.show.view.CommentListView;
import com.zenbezo.minishare.moments.show.view.ExpandTextView;
import com.zenbezo.minishare.moments.show.view.SnsPopupWindow;
import com.zenbezo.minishare.ui.dialog.normal.DmProgressDialog;
import com.zenbezo.minishare.ui.view.customview.DmCircularImageView;
import com.zenbezo.minishare.ui.view.popviewbottom.BottomPopupOption;
import com.zenbezo.minishare.ui.view.popviewbottom.SelectionCheckListener;
import com.zenbezo.minishare.ui.view.popviewbottom.PopupDismissListener;
import com.zenbezo.minishare.util.comm.VersionUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides adapting posts, the adapter itself is handed to AppUtil.showPopupMenu by the long-press
 * handlers, and its onCopy, onDelete and onCancel implement MessageActionCallback.
 */
public class CircleAdapter extends RecyclerView.Adapter implements MessageActionCallback {
    /**
     * View type for full home cards; getItemViewType also returns 0 for compact rows and 2 for
     * status items, and onCreateViewHolder must map the same three values.
     */
    private static final int HOME_ITEM = 1;
    public Context context;
    public List<Circle> posts = new ArrayList<>();
    public DmProgressDialog progressDialog;
    public Activity activity;
    public boolean showHomeItem;
    public CircleActionListener listener;
    public ProfileManager profileManager;
    /**
     * Shared, mutable report state: it is cleared each time the cause menu opens and handed to
     * CircleReportListener, so only one report menu's choices are held at a time.
     */
    public ArrayList<String> reportSelections;
    /**
     * Filled once in the constructor with three localized causes; their order is the index each
     * cause row passes to SelectionCheckListener.
     */
    public ArrayList<String> reportCauses;
    public String currentUserId;
    /**
     * Built at field initialization with the application context; every successful like or comment
     * change is written back through it.
     */
    public CircleDbHelper dataManager = new CircleDbHelper(AppContext.app);
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the adapter, so
     * the adapter must be created on the main thread for handleMessage to touch the list and
     * views.
     */
    public Handler updateHandler = new Handler()  {
        @Override
        public void handleMessage(Message msg) {
            // 10: a link preview for this post has been loaded
            if (msg.what == 10) {
                Circle update = (Circle)msg.obj;
                // Every post with a matching sid is replaced, and notifyDataSetChanged runs once
                // per match; for example, a post found at index 3 is replaced there and the whole
                // list redraws, which lets bind find the newly stored card.
                for (int i=0; i<posts.size(); i++) {
                    if (update.sid == posts.get(i).sid) {
                        posts.set(i, update);
                        notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * activity must be non-null, since its resources are read here for the dialog and report
     * causes; showHomeItem fixes the layout used for every non-status post for the adapter's whole
     * life.
     */
    public CircleAdapter(final Context context,
                         Activity activity,
                         ProfileManager profileManager,
                         boolean showHomeItem,
                         String userId,
                         CircleActionListener listener) {
        this.profileManager = profileManager;
        this.listener = listener;
        this.showHomeItem = showHomeItem;
        this.activity = activity;
        this.context = context;
        this.currentUserId = userId;
        reportSelections = new ArrayList<>();
        reportCauses = new ArrayList<>();
        // One progress dialog is shared by all comment panels opened from this adapter and is
        // dismissed by their success and failure callbacks.
        this.progressDialog = AppUtil.createProgressDialog(activity, R.string.uploading, false);
        reportCauses.add(activity.getResources().getString(R.string.report_cause_one));
        reportCauses.add(activity.getResources().getString(R.string.report_cause_two));
        reportCauses.add(activity.getResources().getString(R.string.report_cause_three));
    }

    /**
     * The adapter keeps its own list, so later structural changes to the caller's list only show
     * after another setItems call; the post objects themselves are shared.
     */
    public void setItems(List<Circle> circles) {
        posts.clear();
        posts.addAll(circles);
        this.notifyDataSetChanged();
    }

    /**
     * Builds a Comment from the JSON, finds the post by sid (the last match wins if several share
     * it), appends the comment, redraws and persists the post's comment list.
     */
    public void addComment(long circleId, JSONObject commentJson) {
        Comment comment = new Comment(commentJson);
        Circle toUpdate = new Circle();
        for (Circle post : posts) {
            if (post.sid == circleId) {
                toUpdate = post;
            }
        }
        toUpdate.comments.add(comment);
        this.notifyDataSetChanged();
        dataManager.updateComments(toUpdate);
    }

    @Override
    public void onCancel(Comment comment) {

    }

    /**
     * A null comment means the post's own text is copied; otherwise only the comment's text goes
     * to the clipboard.
     */
    @Override
    public void onCopy(Circle post, Comment comment) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip;
        if (comment == null) {
            clip = ClipData.newPlainText("Label", post.content);
        } else {
            clip = ClipData.newPlainText("Label", comment.content);
        }
        clipboard.setPrimaryClip(clip);
        VersionUtil.showToast(R.string.scan_copy_to_clipboard);
    }

    /**
     * The comment leaves the local list only after the server confirms the delete; on failure the
     * list is untouched and a toast is shown.
     */
    @Override
    public void onDelete(Circle post, Comment comment) {
        CommentActions.deleteComment(post.userId, comment.id, post.sid, new CommentActions.CommentCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // Removal relies on the same Comment object that the popup received from this
                // post's list.
                post.comments.remove(comment);
                notifyDataSetChanged();
                // The comment list has changed, so it is persisted through updateComments.
                dataManager.updateComments(post);
            }

            @Override
            public void onFailure() {
                VersionUtil.showToast(R.string.delete_fail);
            }
        });
    }

    /**
     * Ids equal positions, so they are not stable: an item's id changes whenever items are
     * inserted or removed before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * A CircleStatusItem yields type 2 whatever showHomeItem says; every other post yields 1 on
     * the home feed or 0 on a single-user list.
     */
    @Override
    public int getItemViewType(int position) {
        Circle circle = posts.get(position);
        if (circle instanceof CircleStatusItem) {
            return 2;
        } else {
            if (showHomeItem) {
                return HOME_ITEM;
            } else {
                return 0;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null only for a view type other than 0, 1 or 2, which getItemViewType never
        // returns.
        ContentViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == HOME_ITEM) {
            LinearLayout v = (LinearLayout) inflater
                    .inflate(R.layout.home_circle_item, parent, false);
            holder = new HomeViewHolder(v);
        } else if (viewType == 0) {
            LinearLayout v = (LinearLayout) inflater
                    .inflate(R.layout.single_circle_item, parent, false);
            holder = new SingleViewHolder(v);
        } else if (viewType == 2) {
            LinearLayout v = (LinearLayout) inflater
                    .inflate(R.layout.circle_empty_layout, parent, false);
            holder = new EmptyViewHolder(v);
        }
        return holder;
    }

    /**
     * The cast is always to the base class; the subclass's overriding bind is chosen at run time.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ContentViewHolder) holder).bind(position);
    }

    /**
     * Holds the views that the home and compact layouts share; EmptyViewHolder overrides bind
     * without calling this one, so these lookups are never used for status rows.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView imageGrid;
        public ImageView linkImage;
        public TextView linkTitle;
        public TextView linkDesc;
        public TextView linkUrl;
        public LinearLayout linkLayout;
        public ExpandTextView contentText;

        public ContentViewHolder(View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.contentTv);
            imageGrid = itemView.findViewById(R.id.nineRecycleview);
            linkLayout = itemView.findViewById(R.id.link_ll);
            linkTitle = itemView.findViewById(R.id.link_title);
            linkDesc = itemView.findViewById(R.id.link_des);
            linkUrl = itemView.findViewById(R.id.link_url);
            linkImage = itemView.findViewById(R.id.link_image);
        }

        /**
         * Holders are recycled, so each section is reset to hidden or rebound here rather than
         * assumed to start blank; a null post leaves the holder's previous content in place.
         */
        public void bind(final int position) {
            final Circle circle = posts.get(position);
            if (circle == null) {
                return;
            }
            // Hidden first so a recycled holder never shows the previous post's card; it is shown
            // again only when a cached card exists below.
            linkLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(circle.content)) {
                contentText.setText(circle.content);
                contentText.setVisibility(View.VISIBLE);
                // Collapses the text on every bind, since a recycled view may still be expanded
                // from another post.
                contentText.setExpand(false);
                contentText .setExpandStatusListener(new ExpandTextView.ExpandStatusListener() {
                });
                Linkify.addLinks(contentText.contentText,
                        Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
                Linkify.addLinks(contentText.contentText,
                        Patterns.WEB_URL, null, new LinkMatchFilter(), null);
                Linkify.addLinks(contentText.contentText,
                        Patterns.WEB_URL, "http://", new WwwLinkMatchFilter(), null);
            } else {
                contentText.setVisibility(View.GONE);
            }
            // Column count follows the picture count: one picture gives one column, two or four
            // give two, anything else three; so four pictures form a 2x2 block and five form rows
            // of three and two.
            int liksSize = circle.pictures.size();
            if (liksSize > 0) {
                imageGrid.setNestedScrollingEnabled(false);
                imageGrid.setVisibility(View.VISIBLE);
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int screenWidth = dm.widthPixels;
                WsGridLayoutManger layoutManger;
                if(liksSize == 1) {
                    layoutManger = new WsGridLayoutManger(activity, 1, 1, false);
                } else if(liksSize == 2) {
                    layoutManger = new WsGridLayoutManger(activity, 2, 1, false);
                } else if(liksSize == 4) {
                    layoutManger = new WsGridLayoutManger(activity, 2, 1, false);
                } else {
                    layoutManger = new WsGridLayoutManger(activity, 3, 1, false);
                }
                // A fresh NineRecycleAdapter is created on every bind, carrying the post and its
                // position for the grid's own handlers.
                NineRecycleAdapter nineRecycleAdapter = new NineRecycleAdapter(activity, showHomeItem, circle, position);
                imageGrid.setLayoutManager(layoutManger);
                imageGrid.setAdapter(nineRecycleAdapter);
                nineRecycleAdapter.setItems(circle.pictures);
            } else {
                imageGrid.setVisibility(View.GONE);
            }
            boolean isEmotion = false;
            // A post with null content gets no link card. Posts whose content starts
            // with this prefix are treated as emotion links and never get a link card.
            if (circle.content != null && circle.content.startsWith("http://download.example/emotion/")) {
                isEmotion = true;
            }
            if (circle.content != null && AppUtil.isUrl(circle.content)&& !isEmotion) {
                if (circle.content.toLowerCase().startsWith("www.")) {
                    StringBuilder sb = new StringBuilder("https://");
                    circle.content = sb.append(circle.content).toString();
                }
                // Cards are cached by the post's sid as text, so each post has at most one card
                // looked up here.
                String cardId =  String.valueOf(circle.sid);
                final CardDao cardDao = CardDao.getInstance();
                final CardRecord card = cardDao.findByMid(cardId);
                // With no cached card nothing is shown this pass; each such bind starts a new
                // thread, and only a non-null preview is stored and announced, so a failed fetch
                // leaves the plain text visible.
                if (card == null) {
                    final String finalUrl = circle.content;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CardRecord cardRecord = AppUtil.fetchLinkPreview(cardId, finalUrl);
                            if (cardRecord != null) {
                                CardDao.getInstance().insert(cardRecord);
                                // The message carries this same post object, and updateHandler
                                // replaces entries by sid before redrawing so the next bind finds
                                // the stored card.
                                Message msg = new Message();
                                msg.what = 10;
                                msg.obj = circle;
                                updateHandler.sendMessage(msg);
                            }
                        }
                    }).start();
                } else {
                    // A tap opens the card's URL; a long press opens the shared popup for the
                    // whole post, with no comment, in mode 3.
                    linkLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtil.openUrl(card.url, false);
                        }
                    });
                    linkLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            AppUtil.showPopupMenu(activity,
                                    getParentAdapter(),
                                    circle,
                                    null,
                                    linkLayout,
                                    3);
                            return true;
                        }
                    });
                    // The card replaces the text block, so the text is hidden whenever a card is
                    // shown.
                    contentText.setVisibility(View.GONE);
                    linkLayout.setVisibility(View.VISIBLE);
                    // Empty strings are set explicitly so that a recycled holder never keeps the
                    // previous card's title, description or URL.
                    if (!TextUtils.isEmpty(card.title)) {
                        linkTitle.setText(card.title);
                    } else {
                        linkTitle.setText("");
                    }
                    if (!TextUtils.isEmpty(card.description)) {
                        linkDesc.setText(card.description);
                    } else {
                        linkDesc.setText("");
                    }
                    if (!TextUtils.isEmpty(card.url)) {
                        linkUrl.setText(card.url);
                    } else {
                        linkUrl.setText("");
                    }
                    if (!TextUtils.isEmpty(card.image)) {
                        // When the current activity is already destroyed the image load is skipped
                        // and linkImage keeps whatever visibility it had before.
                        if (!AppContext.currentActivity.isDestroyed()) {
                            linkImage.setVisibility(View.VISIBLE);
                            c.b.a.c_2.e(context).q(card.image).J(linkImage);
                        }
                    } else {
                        linkImage.setVisibility(View.GONE);
                    }
                }
            }
            // Click and long-press handlers on the text and grid are attached only outside the
            // home feed; every handler casts listener to CircleFragment.CircleItemListener, so any
            // other implementation fails with a ClassCastException.
            if (!showHomeItem) {
                imageGrid.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Only the logged-in user's own posts open the delete dialog; returning
                        // true consumes the long press so no click follows it.
                        String loginId = UserSession.getInstance().getUsername();
                        if (circle.userId.equals(loginId)) {
                            ((CircleFragment.CircleItemListener) listener).showDeleteDialog(circle);
                        }
                        return true;
                    }
                });
                contentText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        String loginId = UserSession.getInstance().getUsername();
                        if (circle.userId.equals(loginId)) {
                            ((CircleFragment.CircleItemListener) listener).showDeleteDialog(circle);
                        }
                        return true;
                    }
                });
                // The position is captured at bind time and passed on with the post.
                imageGrid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CircleFragment.CircleItemListener) listener).onItemClick(circle, position);
                    }
                });
                contentText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CircleFragment.CircleItemListener) listener).onItemClick(circle, position);
                    }
                });
            }
        }

        /**
         * Gives anonymous listeners the enclosing adapter for the popup call.
         */
        final CircleAdapter getParentAdapter() {
            return CircleAdapter.this;
        }
    }

    /**
     * Adds the author header, time, report button, likes, comments and the like/comment action
     * popup on top of the shared content.
     */
    public class HomeViewHolder extends ContentViewHolder {
        public DmCircularImageView headImage;
        public TextView nameText;
        public TextView timeText;
        public RecyclerView likeAvatarList;
        public CommentListView commentList;
        public LinearLayout digCommentLayout;
        public LinearLayout likeLayout;
        public View digLayout;
        public LinearLayout profileLayout;
        public RecyclerView commentRecyclerView;
        public ImageView snsButton;
        public SnsPopupWindow snsPopupWindow;
        public ImageView reportButton;

        public HomeViewHolder(View itemView) {
            super(itemView);
            headImage = itemView.findViewById(R.id.headIv);
            nameText = itemView.findViewById(R.id.nameTv);
            profileLayout = itemView.findViewById(R.id.ll_profile);
            digLayout = itemView.findViewById(R.id.lin_dig);
            timeText = itemView.findViewById(R.id.timeTv);
            digCommentLayout = itemView.findViewById(R.id.digCommentBody);
            likeAvatarList = itemView.findViewById(R.id.like_ava);
            likeLayout = itemView.findViewById(R.id.ll_like);
            snsButton = itemView.findViewById(R.id.snsBtn);
            commentList = itemView.findViewById(R.id.commentList);
            commentRecyclerView = itemView.findViewById(R.id.commentRecycleView);
            // One action popup per holder, reused and relabeled on each bind.
            snsPopupWindow = new SnsPopupWindow(activity);
            reportButton = itemView.findViewById(R.id.report_btn);
        }

        /**
         * The base bind runs first for text, images and link card, then this method fills the
         * header, report button, likes and comments, and wires the actions.
         */
        public void bind(final int position) {
            super.bind(position);
            final Circle circle = posts.get(position);
            // The profile may come back twice: a value already in result.profile is shown at once,
            // and onLoaded may later set the avatar and name again when the request finishes.
            final ProfileManager.ProfileResult result = profileManager.requestProfile(circle.userId, new ProfileManager.ProfileCallback() {
                @Override
                public void onLoaded(UserProfile profile, String requestId) {
                    if (profile != null && !TextUtils.isEmpty(profile.getAvatarUrl())) {
                        // context must be an Activity here, since it is cast before the destroyed
                        // check.
                        if (!((Activity) context).isDestroyed()) {
                            c.b.a.c_2.d(activity)
                                    .q(profile.getAvatarUrl())
                                    .J(headImage);
                        }
                        nameText.setText(profile.getShownName());

                    }
                }

                @Override
                public void onFailed(String requestId) {

                }
            });
            if (result.profile != null) {
                if (!TextUtils.isEmpty(result.profile.getAvatarUrl())) {
                    String url = result.profile.getAvatarUrl();
                    c.b.a.c_2.d(activity)
                            .q(url)
                            .J(headImage);
                }
                nameText.setText(result.profile.getShownName());
            }
            // All like and comment sections start hidden on every bind and are shown again below
            // only when the post has that data.
            likeLayout.setVisibility(View.GONE);
            digCommentLayout.setVisibility(View.GONE);
            commentList.setVisibility(View.GONE);
            commentRecyclerView.setVisibility(View.GONE);
            // The report button is hidden for the viewer's own posts and for posts whose userType
            // is 0.
            if (circle.userId.equals(currentUserId) || circle.userType == 0) {
                reportButton.setVisibility(View.GONE);
            } else {
                reportButton.setVisibility(View.VISIBLE);
                reportButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first sheet has a single option; choosing index 0 replaces it with
                        // the multi-choice cause menu.
                        final BottomPopupOption popup = new BottomPopupOption(activity);
                        popup.options = new String[] { activity.getResources().getString(R.string.report_unlawful) };
                        popup.showPopup();
                        popup.listener = new BottomPopupOption.OptionSelectListener() {
                            @Override
                            public void onOptionSelected(int position) {
                                switch (position) {
                                    case 0:
                                        popup.dismissPopup();
                                        // Cleared so choices from an earlier report do not carry
                                        // into this one.
                                        reportSelections.clear();
                                        BottomPopupMenu menu = new BottomPopupMenu(activity);
                                        // One row is inflated per cause, and index i ties each
                                        // checkbox to its cause.
                                        menu.items = reportCauses.toArray(new String[reportCauses.size()]);
                                        View popupView = LayoutInflater.from(menu.context)
                                                .inflate(R.layout.report_bottom_pop_view, null);
                                        LinearLayout optionLayout = popupView.findViewById(R.id.layout_popup_add);
                                        ((Button) popupView.findViewById(R.id.btn_cancel))
                                                .setOnClickListener(new ReportClickListener(menu));
                                        String[] items = menu.items;
                                        if (items != null && items.length > 0) {
                                            for (int i = 0; i < menu.items.length; i++) {
                                                View optionView = LayoutInflater.from(menu.context)
                                                        .inflate(R.layout.report_bottom_item, null);
                                                RelativeLayout optionButton = optionView.findViewById(R.id.btn_popup_option);
                                                ((TextView) optionButton.findViewById(R.id.report_content)).setText(menu.items[i]);
                                                CheckBox checkBox = optionButton.findViewById(R.id.checkbox_cause_one);
                                                // Checking a box records its index through
                                                // SelectionCheckListener; tapping the row toggles
                                                // the box through CheckToggleListener, so both paths
                                                // end at the same listener.
                                                checkBox.setOnCheckedChangeListener(new SelectionCheckListener(menu, i));
                                                optionButton.setOnClickListener(new CheckToggleListener(menu, checkBox));
                                                optionLayout.addView(optionView);
                                            }
                                        }
                                        // Full width, wrapped height, focusable and dismissed by
                                        // outside touches; the dismiss listener tells the menu
                                        // when it closes.
                                        menu.popupWindow = new PopupWindow(popupView,
                                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        menu.popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
                                        menu.popupWindow.setBackgroundDrawable(new BitmapDrawable());
                                        menu.popupWindow.setFocusable(true);
                                        menu.popupWindow.setOutsideTouchable(true);
                                        menu.popupWindow.setOnDismissListener(new PopupDismissListener(menu));
                                        if (menu.popupWindow != null && !menu.popupWindow.isShowing()) {
                                            PopupWindow popupWindow = menu.popupWindow;
                                            Context popupContext = menu.context;
                                            ContentResolver contentResolver = popupContext.getContentResolver();
                                            // The device brand picks which global settings key
                                            // reports gesture navigation: two specific brand
                                            // checks select their own keys, and an empty brand,
                                            // one named brand and all others fall back to
                                            // "navigationbar_is_min".
                                            String brand = Build.BRAND;
                                            String gestureSetting;
                                            if (!TextUtils.isEmpty(brand) && !brand.equalsIgnoreCase("HUAWEI")) {
                                                if (brand.equalsIgnoreCase("XIAOMI")) {
                                                    gestureSetting = "force_fsg_nav_bar";
                                                } else if (brand.equalsIgnoreCase("VIVO") || brand.equalsIgnoreCase("OPPO")) {
                                                    gestureSetting = "navigation_gesture_on";
                                                } else {
                                                    gestureSetting = "navigationbar_is_min";
                                                }
                                            } else {
                                                gestureSetting = "navigationbar_is_min";
                                            }
                                            // Lift the popup above a visible navigation bar unless gesture navigation is on
                                            int navBarHeight = 0;
                                            // A missing setting reads as 0 and counts as button
                                            // navigation; the bar's height is then read from the
                                            // system dimen "navigation_bar_height" only while the
                                            // navigation bar background view is visible, and an
                                            // identifier of 0 leaves the offset at 0.
                                            if (Settings.Global.getInt(contentResolver, gestureSetting, 0) == 0) {
                                                Activity popupActivity = (Activity) popupContext;
                                                View navBar = popupActivity.findViewById(android.R.id.navigationBarBackground);
                                                int visibility;
                                                if (navBar != null && (visibility = navBar.getVisibility()) != View.GONE
                                                        && visibility != View.INVISIBLE) {
                                                    int identifier = popupActivity.getResources()
                                                            .getIdentifier("navigation_bar_height", "dimen", "android");
                                                    if (identifier > 0) {
                                                        navBarHeight = popupActivity.getResources()
                                                                .getDimensionPixelSize(identifier);
                                                    }
                                                }
                                            }
                                            // With Gravity.BOTTOM the y offset lifts the popup
                                            // from the bottom edge; for example, a 144-pixel bar
                                            // raises it by 144 pixels so the bar does not cover
                                            // it.
                                            popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, navBarHeight);
                                        }
                                        menu.animateDim(true);
                                        menu.callback = new BottomPopupMenu.DismissCallback() {
                                        };
                                        // The report listener gets the shared selection list and
                                        // this post, so selections made in the menu are sent for
                                        // the right post.
                                        menu.optionListener = new CircleReportListener(reportSelections, circle);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };
                    }
                });
            }
            // createTime is treated as milliseconds since the epoch by the Date constructor.
            String date = AppHelper.formatChatTime(new Date(circle.createTime));
            timeText.setText(date);
            // Long-pressing the inner text view opens the popup for the post in mode 3 and returns
            // false, so the long press is not marked as handled.
            if (circle.content != null) {
                contentText.findViewById(R.id.contentText)
                        .setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                AppUtil.showPopupMenu(activity,
                                        getAdapter(),
                                        circle,
                                        null, contentText,
                                        3);
                                return false;
                            }
                        });
            }
            // digLayout is shown only when the post has both likes and comments.
            if (circle.hasComments() || circle.hasLikes()) {
                digCommentLayout.setVisibility(View.VISIBLE);
                if (circle.hasLikes() && circle.hasComments()) {
                    digLayout.setVisibility(View.VISIBLE);
                } else {
                    digLayout.setVisibility(View.GONE);
                }
            }
            // A fresh likes adapter is built on every bind and is used below by hasLiked even when
            // the post has no likes; it is then empty, so the action reads as like.
            final LikesAdapter likesAdapter = new LikesAdapter(context);
            likeAvatarList.setAdapter(likesAdapter);
            if (circle.hasLikes()) {
                likeAvatarList.setNestedScrollingEnabled(false);
                // Eight avatars per row; for example, ten likes fill one row of eight and a second
                // row of two.
                GridLayoutManager manager = new GridLayoutManager(activity, 8);
                manager.setOrientation(LinearLayoutManager.VERTICAL);
                likeAvatarList.setLayoutManager(manager);
                likeLayout.setVisibility(View.VISIBLE);
                List<Like> likes = circle.likes;
                if (likes != null) {
                    likesAdapter.likes.clear();
                    likesAdapter.likes.addAll(likes);
                    likesAdapter.notifyDataSetChanged();
                }
            }
            // Taps go to CommentItemClickListener; a long press on the viewer's own comment opens
            // the popup in mode 2 and on anyone else's in mode 3, anchored at the child view with
            // the same index as the comment.
            if (circle.hasComments()) {
                commentList.setVisibility(View.VISIBLE);
                commentList.setData(circle.comments, activity);
                commentList.setOnItemClickListener(new CommentItemClickListener(this, circle));
                commentList.setOnItemLongClickListener(new CommentListView.CommentLongClickListener() {
                    @Override
                    public void onItemLongClick(int position) {
                        Comment comment = circle.comments.get(position);
                        if (comment.userId.equals(currentUserId)) {
                            AppUtil.showPopupMenu(activity,
                                    getAdapter(),
                                    circle,
                                    comment,
                                    commentList.getChildAt(position),
                                    2);
                        } else {
                            AppUtil.showPopupMenu(activity,
                                    getAdapter(),
                                    circle,
                                    comment,
                                    commentList.getChildAt(position),
                                    3);
                        }
                    }
                });
            }
            // The first action item is the like toggle; its label is recomputed on each bind, and
            // SnsActionListener later reads that label to decide between like and unlike.
            TextContent zanItem = (TextContent) snsPopupWindow.getmActionItems().get(0);
            if (likesAdapter.hasLiked(currentUserId)) {
                zanItem.text = activity.getString(R.string.cancel_zan_action);
            } else {
                zanItem.text = activity.getString(R.string.zan_action);
            }
            snsPopupWindow.update();
            // Each tap installs a new SnsActionListener for the current position, so its click
            // timer starts again at 0 every time the popup opens.
            snsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snsPopupWindow.showPopupWindow(v);
                    snsPopupWindow.setmItemClickListener(new SnsActionListener(position));
                }
            });
            // Opens the author's page through the listener's fragment activity; arg_is_home and
            // is_mine are both false here.
            profileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CircleFragment.CircleItemListener itemListener = (CircleFragment.CircleItemListener) listener;
                    Intent intent = new Intent(itemListener.fragment.getActivity(), CircleActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("arg_user_id", circle.userId);
                    bundle.putBoolean("arg_is_home", false);
                    bundle.putBoolean("is_mine", false);
                    intent.putExtras(bundle);
                    // Opens the author's circle page; id 17 ignores repeated taps for 500 ms.
                    IntentManager.getInstance().launch(itemListener.fragment.getActivity(), intent, 17, 500L);
                }
            });
        }

        /**
         * Handles the action popup: index 0 likes or unlikes the post, index 1 opens the comment
         * panel; all changes land on the post captured at construction.
         */
        public class SnsActionListener implements SnsPopupWindow.OnItemClickListener {
            /**
             * Per-instance timer for the 700 ms guard; it starts at 0, so the first tap always
             * passes.
             */
            public long lastClickTime = 0;
            public Circle post;

            public SnsActionListener(int position) {
                this.post = posts.get(position);
            }

            @Override
            public void onItemClick(TextContent content, int index) {
                switch (index) {
                    case 0:
                        // Ignore repeated taps within 700 ms
                        if (System.currentTimeMillis() - lastClickTime < 700) {
                            return;
                        }
                        lastClickTime = System.currentTimeMillis();
                        // The label decides the action: text equal to the like string means the
                        // viewer has not liked yet, any other text means unlike.
                        if (activity.getString(R.string.zan_action).equals(content.text.toString())) {
                            JSONObject likeJson = new JSONObject();
                            try {
                                // Only the post's sid is sent in the like request body.
                                likeJson.put("s_id", post.sid);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            CommentActions.addLike(post.userId, likeJson, new CommentActions.CommentCallback() {
                                @Override
                                public void onSuccess(JSONObject json) {
                                    Like like = new Like();
                                    like.userId = getHolder().getAdapter().currentUserId;
                                    // The new like holds only the viewer's user id and goes to the
                                    // front of the list before the like list is persisted.
                                    post.likes.add(0, like);
                                    notifyDataSetChanged();
                                    getHolder().getAdapter().dataManager.updateLikes(post);
                                }

                                @Override
                                public void onFailure() {

                                }
                            });
                        } else {
                            // Unliking goes through AppHelper.unlikeStatus, with
                            // DeleteLikeCallback carrying the post author's id and the local
                            // callback.
                            long id = post.sid;
                            String userId = post.userId;
                            CommentActions.CommentCallback callback = new CommentActions.CommentCallback() {
                                @Override
                                public void onSuccess(JSONObject json) {
                                    Like like = new Like();
                                    like.userId = getHolder().getAdapter().currentUserId;
                                    post.likes.remove(like);
                                    notifyDataSetChanged();
                                    getHolder().getAdapter().dataManager.updateLikes(post);
                                }

                                @Override
                                public void onFailure() {

                                }
                            };
                            AppHelper.unlikeStatus(id, new DeleteLikeCallback(callback, userId));
                        }
                        break;
                    // Opens the panel with the shared progress dialog, an empty target user id and
                    // the flag false; the dialog is dismissed on both outcomes, and only success
                    // appends and persists the comment.
                    case 1:
                        if (listener != null) {
                            ((CircleFragment.CircleItemListener) listener).showCommentPanel(post,
                                    progressDialog, "", false, new CommentActions.CommentCallback() {
                                        @Override
                                        public void onSuccess(JSONObject json) {
                                            progressDialog.dismiss();
                                            Comment comment = new Comment(json);
                                            post.comments.add(comment);
                                            notifyDataSetChanged();
                                            getHolder().getAdapter().dataManager.updateComments(post);
                                        }

                                        @Override
                                        public void onFailure() {
                                            progressDialog.dismiss();
                                            VersionUtil.showToast(R.string.release_fail);
                                        }
                                    });
                        }
                        break;
                }
            }

            /**
             * Gives the anonymous callbacks the enclosing holder, from which they reach the
             * adapter.
             */
            final HomeViewHolder getHolder() {
                return HomeViewHolder.this;
            }
        }

        /**
         * Used by the popup calls and by CommentItemClickListener and CommentPostCallback to reach
         * the adapter's state.
         */
        final CircleAdapter getAdapter() {
            return CircleAdapter.this;
        }
    }

    /**
     * Compact row for a single-user list: like and comment counts, a day header, and whole-row
     * click and long-press handlers.
     */
    public class SingleViewHolder extends ContentViewHolder {
        public LinearLayout innerLayout;
        public TextView commentCountText;
        public TextView likeCountText;
        public TextView dateText;

        public SingleViewHolder(View itemView) {
            super(itemView);
            innerLayout = itemView.findViewById(R.id.ll_item_inner);
            likeCountText = itemView.findViewById(R.id.like_num);
            commentCountText = itemView.findViewById(R.id.comment_num);
            dateText = itemView.findViewById(R.id.tv_date);
        }

        public void bind(final int position) {
            super.bind(position);
            final Circle circle = posts.get(position);
            likeCountText.setText(String.valueOf(circle.likes.size()));
            commentCountText.setText(String.valueOf(circle.comments.size()));
            // A day header appears on the first row and wherever a post's day differs from the
            // previous row's; for posts at 0 (Monday), 1 (Monday) and 2 (Tuesday), headers show at
            // 0 and 2, which groups correctly only when posts are sorted by time.
            if (position == 0) {
                dateText.setVisibility(View.VISIBLE);
                dateText.setText(AppHelper.formatShortDate(new Date(circle.createTime)));
            } else if (position > 0) {
                dateText.setVisibility(View.GONE);
                Circle lastCircle = posts.get(position - 1);
                if (!AppHelper.isSameDay(circle.createTime, lastCircle.createTime)) {
                    dateText.setVisibility(View.VISIBLE);
                    dateText.setText(AppHelper.formatShortDate(new Date(circle.createTime)));
                }
            }
            // Descendants cannot take focus, leaving the inner layout's own handlers to receive
            // the row's clicks.
            innerLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            innerLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    String loginId = UserSession.getInstance().getUsername();
                    // Only the logged-in user's own posts open the delete dialog; true consumes
                    // the long press so no click follows.
                    if (circle.userId.equals(loginId)) {
                        ((CircleFragment.CircleItemListener) listener).showDeleteDialog(circle);
                    }
                    return true;
                }
            });
            innerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((CircleFragment.CircleItemListener) listener).onItemClick(circle, position);
                }
            });
        }
    }

    /**
     * Status row: bind is overridden without calling the base bind, so no content, image or link
     * views are touched.
     */
    public class EmptyViewHolder extends ContentViewHolder {
        public TextView errorText;
        public ImageView errorImage;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            errorText = itemView.findViewById(R.id.error_msg);
            errorImage = itemView.findViewById(R.id.icon);
        }

        public void bind(final int position) {
            Circle post = posts.get(position);
            // Only status items get the error image and the load-error text; any other post leaves
            // the row as it was.
            if (post instanceof  CircleStatusItem) {
                CircleStatusItem item = (CircleStatusItem) post;
                if (item != null) {
                    errorImage.setImageResource(R.drawable.transfer_device_list_empty);
                    errorText.setText(R.string.load_error);
                }
            }

        }
    }

    /**
     * Has no members; every use in this adapter casts the stored listener to
     * CircleFragment.CircleItemListener.
     */
    public interface CircleActionListener {

    }
}
