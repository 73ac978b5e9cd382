/*
 * Feeds a RecyclerView of circle posts and picks one of three holder layouts for each item: an
 * empty or error placeholder, a home card with author, likes, comments and a report button, or a
 * row in a single user's timeline with counts and day headers. All three holders share
 * ContentViewHolder.bind, which lays out the text, the image grid and an optional link-preview
 * card. Likes, comments and deletions go to CircleApi or HttpRequester. Each success callback
 * edits the bean's lists in place, calls notifyDataSetChanged and writes the bean to the
 * CircleDatabase cache. Link previews are fetched on a worker thread and stored in
 * LinkPreviewCache, and a message to handler triggers the rebind that displays them.
 */
package com.zenbezo.minishare.ui.activity.showfriendscircle;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Patterns;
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
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.profile.ProfileManager;
import com.zenbezo.minishare.moments.show.view.CommentListView;
import com.zenbezo.minishare.moments.show.view.ExpandTextView;
import com.zenbezo.minishare.moments.show.view.SnsPopupWindow;
import com.zenbezo.minishare.ui.dialog.normal.DmProgressDialog;
import com.zenbezo.minishare.ui.view.customview.DmCircularImageView;
import com.zenbezo.minishare.ui.view.popviewbottom.BottomPopupOption;
import com.zenbezo.minishare.ui.view.popviewbottom.ReportPopBottomView$2;
import com.zenbezo.minishare.ui.view.popviewbottom.ReportPopBottomView$4;

import shared.kit.base.account.AccountManager;
import base.app.common.account.UserInfo;
import core.shared.base.net.HttpRequester;
import base.app.common.util.time.DateFormatter;
import app.boot.AppContext;
import shared.kit.app.data.circle.CircleApi;
import base.app.main.logic.circle.LikeResponseHandler;
import shared.kit.app.data.circle.db.CircleDatabase;
import core.shared.app.data.circle.bean.CircleBean;
import shared.kit.app.data.circle.model.CircleComment;
import shared.kit.app.data.circle.model.CircleLike;
import base.app.main.logic.util.ToastUtil;
import base.app.main.logic.web.preview.LinkPreview;
import base.app.main.logic.web.preview.LinkPreviewCache;
import base.app.main.ui.circle.items.CircleEmptyItem;
import base.app.main.ui.circle.items.HttpUrlMatchFilter;
import base.app.main.ui.circle.items.UrlMatchFilter;
import shared.kit.app.ui.page.circle.popup.ActionItem;
import circle.comment.CommentActions;
import com.zenbezo.minishare.ui.dialog.group.CancelClickListener;
import base.app.main.ui.widget.report.CauseClickListener;
import base.app.main.ui.widget.report.ReportPopupView;
import base.tools.support.text.TextHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is also the CommentActions target passed to ToastUtil.showActionMenu, so copy and
 * delete choices from those menus land in copyContent and deleteComment below.
 */
public class CircleAdapter extends RecyclerView.Adapter implements CommentActions {
    /**
     * View-type ids returned by getItemViewType; onCreateViewHolder maps each one to its layout
     * and holder class.
     */
    private static final int HOME_TYPE = 1;
    private static final int SINGLE_TYPE = 0;
    private static final int EMPTY_TYPE = 2;
    public Activity activity;
    public Context context;
    /**
     * Backing list that every holder's bind reads by position; setItems replaces its contents, and
     * the network callbacks below mutate the beans held inside it.
     */
    public List<CircleBean> items = new ArrayList<>();
    public ProfileManager profileManager;
    public ActionListener actionListener;
    /**
     * When true, every non-empty item uses the home card; when false, the single-user row. It also
     * decides whether ContentViewHolder.bind attaches the delete and preview listeners.
     */
    public boolean isHome;
    /**
     * Captured at construction and compared against post, like and comment authors; the
     * single-list long-press handlers read the id fresh from AccountManager instead.
     */
    public String currentUserId;
    /**
     * One non-cancelable uploading dialog, handed to showCommentInput; the comment callbacks here
     * and in ReplyCallback dismiss it on both success and failure.
     */
    public DmProgressDialog progressDialog;
    /**
     * Report reasons loaded once in the constructor; each becomes one checkbox row in the report
     * popup, and selectedCauses is cleared every time that popup opens.
     */
    public ArrayList<String> reportCauses;
    public ArrayList<String> selectedCauses;
    /**
     * Local post cache, rewritten after each successful like, unlike, comment, reply or comment
     * deletion so that a reload shows the same state as the list.
     */
    public CircleDatabase cacheManager = new CircleDatabase(AppContext.appContext);

    public CircleAdapter(Context context, Activity activity, ProfileManager profileManager, boolean isHome, String currentUserId, ActionListener actionListener) {
        this.profileManager = profileManager;
        this.actionListener = actionListener;
        this.isHome = isHome;
        this.activity = activity;
        this.context = context;
        this.currentUserId = currentUserId;
        selectedCauses = new ArrayList<>();
        reportCauses = new ArrayList<>();
        // Built once and shared: the comment input flow receives this instance, and the callbacks
        // in ActionItemClickListener and ReplyCallback dismiss it.
        DmProgressDialog.Builder builder = new DmProgressDialog.Builder(activity);
        builder.messageId = R.string.uploading;
        builder.cancelable = false;
        progressDialog = new DmProgressDialog(builder, null);
        // Three cause strings are read from resources here, so the report popup below always lists
        // exactly three rows.
        reportCauses.add(activity.getResources().getString(R.string.report_cause_one));
        reportCauses.add(activity.getResources().getString(R.string.report_cause_two));
        reportCauses.add(activity.getResources().getString(R.string.report_cause_three));
    }

    /**
     * Copies the references into the adapter's own list, so later changes to the caller's list are
     * not seen until the next call; the full refresh rebinds every visible row.
     */
    public void setItems(List<CircleBean> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ContentViewHolder contentViewHolder = null;
        // getItemViewType only yields these three values, so one branch always fills the holder.
        if (viewType == HOME_TYPE) {
            LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.home_circle_item, parent, false);
            contentViewHolder = new HomeViewHolder(itemView);
        } else if (viewType == SINGLE_TYPE) {
            LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.single_circle_item, parent, false);
            contentViewHolder = new SingleViewHolder(itemView);
        } else if (viewType == EMPTY_TYPE) {
            LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.circle_empty_layout, parent, false);
            contentViewHolder = new EmptyViewHolder(itemView);
        }
        return contentViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ContentViewHolder) holder).bind(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An empty placeholder takes precedence over isHome, so home and single lists show it with
        // the same layout.
        CircleBean item = items.get(position);
        if (item instanceof CircleEmptyItem) {
            return EMPTY_TYPE;
        }
        if (isHome) {
            return HOME_TYPE;
        }
        return SINGLE_TYPE;
    }

    @Override
    public void copyContent(CircleBean bean, CircleLike circleLike) {
        ClipboardManager copy = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (circleLike == null) {
            copy.setPrimaryClip(ClipData.newPlainText("Label", bean.content));
        } else {
            copy.setPrimaryClip(ClipData.newPlainText("Label", circleLike.content));
        }
        ToastUtil.showToast(R.string.scan_copy_to_clipboard);

    }

    @Override
    public void onCommentSelected(CircleLike comment) {

    }

    @Override
    public void deleteComment(CircleBean bean, CircleLike circleLike) {
        // The list only changes after the server confirms; on failure the comment stays and a
        // toast is shown.
        CircleApi.deleteComment(bean.userId, circleLike.id, bean.id, new CircleApi.CommentCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Removes the comment from the bean inside items, redraws every row, then stores
                // the shortened list in the cache.
                bean.comments.remove(circleLike);
                notifyDataSetChanged();
                // update cache
                cacheManager.update(bean);
            }

            @Override
            public void onFailure() {
                ToastUtil.showToast(R.string.delete_fail);
            }
        });
    }

    /**
     * Base holder for all three layouts: it finds the text, image-grid and link-card views, and
     * its bind fills the parts every post shares. HomeViewHolder and SingleViewHolder call it
     * first and then add their own views.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {
        public ExpandTextView contentText;
        public RecyclerView nineRecycler;
        public LinearLayout linkLayout;
        public TextView linkTitle;
        public TextView linkDesc;
        public TextView linkUrl;
        public ImageView linkImage;

        public ContentViewHolder(View itemView) {
            super(itemView);
            contentText = (ExpandTextView) itemView.findViewById(R.id.contentTv);
            nineRecycler = (RecyclerView) itemView.findViewById(R.id.nineRecycleview);
            linkLayout = (LinearLayout) itemView.findViewById(R.id.link_ll);
            linkTitle = (TextView) itemView.findViewById(R.id.link_title);
            linkDesc = (TextView) itemView.findViewById(R.id.link_des);
            linkUrl = (TextView) itemView.findViewById(R.id.link_url);
            linkImage = (ImageView) itemView.findViewById(R.id.link_image);
        }

        public void bind(final int position) {
            final CircleBean bean = CircleAdapter.this.items.get(position);
            if (bean == null) {
                return;
            }
            // Holders are recycled, so the link card is hidden up front; it is shown again below
            // only when a cached preview exists for this bean.
            linkLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(bean.content)) {
                contentText.setText(bean.content);
                contentText.setVisibility(View.VISIBLE);
                contentText.setExpand(false);
                contentText.setExpandStatusListener(new ExpandTextView.ExpandStatusListener() {
                });
                Linkify.addLinks(contentText.contentText, 7);

                Linkify.addLinks(contentText.contentText, Patterns.WEB_URL, null, new UrlMatchFilter(), null);

                Linkify.addLinks(contentText.contentText, Patterns.WEB_URL, "http://", new HttpUrlMatchFilter(), null);
            } else {
                contentText.setVisibility(View.GONE);
            }
            // The span count follows the photo count: one photo gives span 1, two or four give
            // span 2, and any other count gives span 3.
            int photoSize = bean.images.size();
            if (photoSize > 0) {
                // Nested scrolling is off so that the inner grid does not take scroll gestures
                // from the outer list.
                nineRecycler.setNestedScrollingEnabled(false);
                nineRecycler.setVisibility(View.VISIBLE);
                int width = context.getResources().getDisplayMetrics().widthPixels;
                WsGridLayoutManger layoutManger;

                if (photoSize == 1) {
                    layoutManger = new WsGridLayoutManger(activity, 1, RecyclerView.VERTICAL, false);
                } else if (photoSize == 2) {
                    layoutManger = new WsGridLayoutManger(activity, 2, RecyclerView.VERTICAL, false);
                } else if (photoSize == 4) {
                    layoutManger = new WsGridLayoutManger(activity, 2, RecyclerView.VERTICAL, false);
                } else {
                    layoutManger = new WsGridLayoutManger(activity, 3, RecyclerView.VERTICAL, false);
                }
                // A new grid adapter is created on every bind, carrying isHome, the bean and its
                // position, and is then filled with the bean's images.
                NineRecycleAdapter mAdapter = new NineRecycleAdapter(activity, isHome, bean, position);
                nineRecycler.setLayoutManager(layoutManger);
                nineRecycler.setAdapter(mAdapter);
                mAdapter.setImages(bean.images);
            } else {
                // Posts without images hide the grid, so a recycled holder does not keep the
                // previous post's photos.
                nineRecycler.setVisibility(View.GONE);
            }
            // Runs even when content is empty, so bean.content may be null here.
            boolean isEmotionUrl = bean.content != null && bean.content.startsWith("http://download.example/emotion/");
            // A preview is attempted only when the whole content is a URL that is not under the
            // emotion download path; those emotion links stay as linkified text.
            if (bean.content != null && ToastUtil.isUrl(bean.content) && !isEmotionUrl) {
                if (bean.content.toLowerCase().startsWith("www.")) {
                    StringBuilder builder = TextHelper.newBuilder("https://");
                    bean.content = builder.append(bean.content).toString();
                }
                // The preview cache is keyed by the post id rather than the URL, so each post
                // fetches its own preview even when two posts share a link.
                final String key = String.valueOf(bean.id);
                final LinkPreview linkResponse = LinkPreviewCache.getInstance().get(key);
                // On a miss this bind leaves the text visible. Only a non-null fetch result is
                // cached and reported, so a failed fetch keeps the plain text and a new fetch
                // starts on the next bind.
                if (linkResponse == null) {
                    final String content = bean.content;
                    // fetch the link preview in the background and rebind the item once it is cached
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs off the UI thread; no view is touched here, only the cache and
                            // a message to handler.
                            final LinkPreview response = ToastUtil.fetchLinkPreview(key, content);
                            if (response != null) {
                                LinkPreviewCache.getInstance().put(response);
                                Message message = new Message();
                                // handler only reacts to what 10; obj carries the bean so that the
                                // handler can check it is still in the list before refreshing.
                                message.what = 10;
                                message.obj = bean;
                                handler.sendMessage(message);
                            }
                        }
                    }).start();
                } else {
                    // Cache hit: the card replaces the text. A tap opens the preview's url, and a
                    // long press opens the same action menu as the post text, with this adapter as
                    // the CommentActions target.
                    linkLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            ToastUtil.openUrl(linkResponse.url, false);
                        }
                    });
                    linkLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            CircleAdapter adapter = getAdapter();
                            ToastUtil.showActionMenu(adapter.activity, adapter, bean, null, linkLayout, 3);
                            return true;
                        }
                    });
                    contentText.setVisibility(View.GONE);
                    linkLayout.setVisibility(View.VISIBLE);
                    // Each field is set even when empty, so a recycled holder never shows the
                    // previous post's title, description or url.
                    if (!TextUtils.isEmpty(linkResponse.title)) {
                        linkTitle.setText(linkResponse.title);
                    } else {
                        linkTitle.setText("");
                    }
                    if (!TextUtils.isEmpty(linkResponse.description)) {
                        linkDesc.setText(linkResponse.description);
                    } else {
                        linkDesc.setText("");
                    }
                    if (!TextUtils.isEmpty(linkResponse.url)) {
                        linkUrl.setText(linkResponse.url);
                    } else {
                        linkUrl.setText("");
                    }
                    if (!TextUtils.isEmpty(linkResponse.imageUrl)) {
                        // The image loads only while the current activity is not destroyed;
                        // otherwise linkImage keeps whatever visibility and image it had before.
                        if (!HttpRequester.isDestroyed(AppContext.currentActivity)) {
                            linkImage.setVisibility(View.VISIBLE);
                            Glide.with(context).load(linkResponse.imageUrl).into(linkImage);
                        }
                    } else {
                        linkImage.setVisibility(View.GONE);
                    }
                }
            }
            // Only the single-user list gets these listeners; HomeViewHolder attaches its own
            // long-press menu to the text instead.
            if (!isHome) {
                nineRecycler.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // The id is read at press time, and delete is offered only for the
                        // signed-in user's own post; the press is reported as handled either way.
                        String currentUserId = AccountManager.getInstance().getUserId();
                        if (bean.userId.equals(currentUserId)) {
                            ((CircleFragment.CircleItemListener) actionListener).confirmDelete(bean);
                        }
                        return true;
                    }
                });
                contentText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        String currentUserId = AccountManager.getInstance().getUserId();
                        if (bean.userId.equals(currentUserId)) {
                            ((CircleFragment.CircleItemListener) actionListener).confirmDelete(bean);
                        }
                        return true;
                    }
                });
                // A tap on the grid or on the text opens the photo preview for this bean and
                // position.
                nineRecycler.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((CircleFragment.CircleItemListener) actionListener).openPhotoPreview(bean, position);
                    }
                });
                contentText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((CircleFragment.CircleItemListener) actionListener).openPhotoPreview(bean, position);
                    }
                });
            }
        }

        /**
         * Gives the anonymous listeners above access to the outer adapter's activity and its
         * CommentActions methods.
         */
        final CircleAdapter getAdapter() {
            return CircleAdapter.this;
        }
    }


    /**
     * Card for the home feed: on top of the shared content it adds avatar and name, post time, a
     * report button, a likes grid, a comment list and a like/comment popup.
     */
    public class HomeViewHolder extends ContentViewHolder {
        public LinearLayout profileLayout;
        public LinearLayout digCommentBody;
        public RecyclerView likeRecycler;
        public ImageView snsButton;
        public CommentListView commentList;
        public RecyclerView commentRecycler;
        public SnsPopupWindow snsPopup;
        public DmCircularImageView avatar;
        public TextView nameText;
        public TextView timeText;
        public ImageView reportButton;
        public LinearLayout likeLayout;
        public View digView;

        public HomeViewHolder(View itemView) {
            super(itemView);
            avatar = (DmCircularImageView) itemView.findViewById(R.id.headIv);
            nameText = (TextView) itemView.findViewById(R.id.nameTv);
            profileLayout = (LinearLayout) itemView.findViewById(R.id.ll_profile);
            digView = itemView.findViewById(R.id.lin_dig);
            timeText = (TextView) itemView.findViewById(R.id.timeTv);
            digCommentBody = (LinearLayout) itemView.findViewById(R.id.digCommentBody);
            likeRecycler = (RecyclerView) itemView.findViewById(R.id.like_ava);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.ll_like);
            snsButton = (ImageView) itemView.findViewById(R.id.snsBtn);
            commentList = (CommentListView) itemView.findViewById(R.id.commentList);
            commentRecycler = (RecyclerView) itemView.findViewById(R.id.commentRecycleView);
            // One popup per holder, reused across binds; bind rewrites the title of its first
            // action to match the current post.
            snsPopup = new SnsPopupWindow(activity);
            reportButton = (ImageView) itemView.findViewById(R.id.report_btn);
        }

        public void bind(final int position) {
            // The shared content is bound first, then the author, social and report parts.
            super.bind(position);
            final CircleBean item = items.get(position);
            // getProfile can return a profile at once, which is applied just below, and can also
            // answer later through the callback. The callback sets avatar and name only when the
            // user info has an avatar url, and skips the image load if the host activity is
            // destroyed.
            ProfileManager.ProfileResult result = profileManager.getProfile(item.userId, new ProfileManager.ProfileCallback() {
                @Override
                public void onError(String error) {

                }

                @Override
                public void onProfileLoaded(UserInfo ui, String localAvatarUrl) {
                    if (ui != null && !TextUtils.isEmpty(ui.getAvatarUrl())) {
                        if (!HttpRequester.isDestroyed((Activity) context)) {
                            Glide.with(activity).load(ui.getAvatarUrl()).into(avatar);
                        }
                        nameText.setText(ui.getNickname());
                    }
                }
            });
            if (result.profile != null) {
                if (!TextUtils.isEmpty(result.profile.getAvatarUrl())) {
                    String avatarUrl = result.profile.getAvatarUrl();
                    Glide.with(activity).load(avatarUrl).into(avatar);
                }
                nameText.setText(result.profile.getNickname());
            }
            // Every social section starts hidden so a recycled card does not keep the previous
            // post's likes or comments; the checks below reveal only what this post has.
            likeLayout.setVisibility(View.GONE);
            digCommentBody.setVisibility(View.GONE);
            commentList.setVisibility(View.GONE);
            commentRecycler.setVisibility(View.GONE);
            // Reporting is offered only on other users' posts whose status is not 0; in every
            // other case the button is hidden.
            if (!item.userId.equals(currentUserId) && item.status != 0) {
                reportButton.setVisibility(View.VISIBLE);
                reportButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // A sheet with one option comes first; choosing that option (index 0)
                        // builds and shows the cause picker.
                        final BottomPopupOption bottomPopupOption = new BottomPopupOption(activity);
                        bottomPopupOption.itemTexts = new String[]{activity.getResources().getString(R.string.report_unlawful)};
                        bottomPopupOption.showPopupWindow();
                        bottomPopupOption.itemClickListener = new BottomPopupOption.OnPopupItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                if (position == 0) {
                                    bottomPopupOption.dismiss();
                                    // Cleared so that ticks from an earlier report do not carry
                                    // over into this one.
                                    selectedCauses.clear();
                                    ReportPopupView.ReportListener reportViewListener = new ReportPopupView.ReportListener() {

                                    };
                                    ReportPopupView.DismissListener reportDismissListener = new ReportPopupView.DismissListener() {

                                    };
                                    ReportPopupView reportPopBottomView = new ReportPopupView(activity);
                                    // Each cause gets one inflated row whose checkbox listener is
                                    // bound to that row's index, so the three causes carry indexes
                                    // 0, 1 and 2.
                                    reportPopBottomView.causes = (String[]) reportCauses.toArray(new String[reportCauses.size()]);
                                    LayoutInflater inflater = LayoutInflater.from(reportPopBottomView.context);
                                    View popView = inflater.inflate(R.layout.report_bottom_pop_view, null);
                                    LinearLayout add = (LinearLayout) popView.findViewById(R.id.layout_popup_add);
                                    Button btn = (Button) popView.findViewById(R.id.btn_cancel);
                                    btn.setOnClickListener(new CancelClickListener(reportPopBottomView));
                                    if (reportPopBottomView.causes != null && reportPopBottomView.causes.length > 0) {
                                        int index = 0;
                                        while (index < reportPopBottomView.causes.length) {
                                            View view = LayoutInflater.from(reportPopBottomView.context).inflate(R.layout.report_bottom_item, null);
                                            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.btn_popup_option);
                                            TextView textView = (TextView) relativeLayout.findViewById(R.id.report_content);
                                            textView.setText(reportPopBottomView.causes[index]);
                                            CheckBox checkBox = (CheckBox) relativeLayout.findViewById(R.id.checkbox_cause_one);
                                            checkBox.setOnCheckedChangeListener(new ReportPopBottomView$2(reportPopBottomView, index));
                                            relativeLayout.setOnClickListener(new CauseClickListener(reportPopBottomView, checkBox));
                                            add.addView(view);
                                            index++;
                                        }
                                    }
                                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the popup spans
                                    // the full width and is as tall as its rows.
                                    reportPopBottomView.popupWindow = new PopupWindow(popView, -1, -2);
                                    reportPopBottomView.popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
                                    reportPopBottomView.popupWindow.setBackgroundDrawable(new BitmapDrawable());
                                    reportPopBottomView.popupWindow.setFocusable(true);
                                    reportPopBottomView.popupWindow.setOutsideTouchable(true);
                                    reportPopBottomView.popupWindow.setOnDismissListener(new ReportPopBottomView$4(reportPopBottomView));
                                    if (reportPopBottomView.popupWindow != null && !reportPopBottomView.popupWindow.isShowing()) {
                                        PopupWindow popupWindow = reportPopBottomView.popupWindow;
                                        Context popupContext = reportPopBottomView.context;
                                        ContentResolver contentResolver = popupContext.getContentResolver();
                                        String brand = Build.BRAND;
                                        String gestureSetting;
                                        // The brand picks which Settings.Global key is read below;
                                        // three brand groups each map to their own key, and an
                                        // empty or unlisted brand falls back to
                                        // navigationbar_is_min.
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
                                        // keep the popup above a visible navigation bar unless gesture navigation is on
                                        int navigationBarHeight = 0;
                                        // A value of 0, which is also the default when the key is
                                        // absent, sends the check on to the navigation bar view;
                                        // any other value leaves the offset at 0.
                                        if (Settings.Global.getInt(contentResolver, gestureSetting, 0) == 0) {
                                            Activity popupActivity = (Activity) popupContext;
                                            View navigationBar = popupActivity.findViewById(android.R.id.navigationBarBackground);
                                            if (navigationBar != null) {
                                                int visibility = navigationBar.getVisibility();
                                                // Only a visible bar adds its height, taken from the
                                                // system navigation_bar_height dimen when that
                                                // resource exists.
                                                if (visibility != View.GONE && visibility != View.INVISIBLE) {
                                                    int identifier = popupActivity.getResources()
                                                            .getIdentifier("navigation_bar_height", "dimen", "android");
                                                    if (identifier > 0) {
                                                        navigationBarHeight = popupActivity.getResources()
                                                                .getDimensionPixelSize(identifier);
                                                    }
                                                }
                                            }
                                        }
                                        // Gravity 80 is BOTTOM, so the popup sits at the bottom
                                        // edge raised by navigationBarHeight; a 126 px bar, for
                                        // example, lifts it 126 px.
                                        popupWindow.showAtLocation(popView, 80, 0, navigationBarHeight);
                                    }
                                    reportPopBottomView.setDimBackground(true);
                                    reportPopBottomView.reportListener = reportViewListener;
                                    reportPopBottomView.dismissListener = reportDismissListener;
                                }
                            }
                        };
                    }
                });
            } else {
                reportButton.setVisibility(View.GONE);
            }
            // item.time is taken as epoch milliseconds by the Date constructor and then formatted
            // for display.
            String dateString = DateFormatter.formatTime(new Date(item.time));
            timeText.setText(dateString);
            boolean hasContent = item.content != null;
            // Any non-null content gets this long-press menu on the inner text view, opened with
            // 3. It returns false, so the press is not reported as consumed.
            if (hasContent) {
                ((TextView) contentText.findViewById(R.id.contentText)).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        CircleAdapter adapter = getHomeAdapter();
                        ToastUtil.showActionMenu(adapter.activity, adapter, item, null, contentText, 3);
                        return false;
                    }
                });
            }
            // digView appears only when a post has both likes and comments; with just one of the
            // two, the body shows without it.
            if (item.hasComments() || item.hasLikes()) {
                digCommentBody.setVisibility(View.VISIBLE);
                if (item.hasLikes() && item.hasComments()) {
                    digView.setVisibility(View.VISIBLE);
                } else {
                    digView.setVisibility(View.GONE);
                }
            }
            // A fresh likes adapter is set on every bind, even with no likes, so containsUser
            // below checks an empty list for posts nobody liked.
            final LikesAdapter likesAdapter = new LikesAdapter(context);
            likeRecycler.setAdapter(likesAdapter);
            if (item.hasLikes()) {
                likeRecycler.setNestedScrollingEnabled(false);
                // Like avatars wrap at eight per row.
                GridLayoutManager layout = new GridLayoutManager(activity, 8);
                layout.setOrientation(RecyclerView.VERTICAL);
                likeRecycler.setLayoutManager(layout);
                likeLayout.setVisibility(View.VISIBLE);
                List<CircleComment> likes = item.likes;
                // The adapter's list is refilled from the bean only when likes is non-null.
                if (likes != null) {
                    likesAdapter.likes.clear();
                    likesAdapter.likes.addAll(likes);
                    likesAdapter.notifyDataSetChanged();
                }
            }
            if (item.hasComments()) {
                commentList.setVisibility(View.VISIBLE);
                // Taps go to CommentItemClickListener, which either replies to someone else's
                // comment or opens the menu on one's own.
                commentList.setData(item.comments, activity);
                commentList.setOnItemClickListener(new CommentItemClickListener(this, item));
                commentList.setOnItemLongClickListener(new CommentListView.OnItemLongClickListener() {
                    @Override
                    public void onItemLongClick(final int position) {
                        // Own comments open the menu with 2 and others' comments with 3, anchored
                        // at the comment's row view.
                        final CircleLike comment = item.comments.get(position);
                        if (comment.userId.equals(currentUserId)) {
                            CircleAdapter adapter = getHomeAdapter();
                            ToastUtil.showActionMenu(adapter.activity, adapter, item, comment, commentList.getChildAt(position), 2);
                        } else {
                            CircleAdapter adapter = getHomeAdapter();
                            ToastUtil.showActionMenu(adapter.activity, adapter, item, comment, commentList.getChildAt(position), 3);
                        }
                    }
                });
            }
            // The title written here is what onItemClick later compares with zan_action to choose
            // between adding and cancelling a like, so it has to match this post before the popup
            // opens.
            if (likesAdapter.containsUser(currentUserId)) {
                snsPopup.getmActionItems().get(0).title = activity.getString(R.string.cancel_zan_action);
            } else {
                snsPopup.getmActionItems().get(0).title = activity.getString(R.string.zan_action);
            }
            snsPopup.update();
            snsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snsPopup.showPopupWindow(v);
                    // The listener is created on each tap and takes the bean at this position at
                    // that moment.
                    snsPopup.setmItemClickListener(new ActionItemClickListener(position));
                }
            });
            // A tap on the author area hands the post to the listener's openCircle.
            profileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((CircleFragment.CircleItemListener) actionListener).openCircle(item);
                }
            });
        }

        final CircleAdapter getHomeAdapter() {
            return CircleAdapter.this;
        }

        /**
         * Handles the two popup choices for one post: index 0 toggles the current user's like and
         * index 1 opens comment input. Each success updates the bean, refreshes the list and
         * writes the cache.
         */
        public class ActionItemClickListener implements SnsPopupWindow.OnItemClickListener {
            public CircleBean item;
            /**
             * Time of the last accepted like tap, used for a 700 ms debounce; it is per listener,
             * and a new listener is made each time the popup opens.
             */
            public long lastClickTime = 0;

            public ActionItemClickListener(final int position) {
                item = CircleAdapter.this.items.get(position);
            }

            @Override
            public void onItemClick(ActionItem action, int position) {
                switch (position) {
                    case 0:
                        // zan
                        if ((System.currentTimeMillis() - lastClickTime) < 700) {
                            return;
                        }
                        lastClickTime = System.currentTimeMillis();
                        // The branch follows the title set in bind: a title equal to zan_action
                        // adds a like, anything else cancels.
                        boolean isAdd = activity.getString(R.string.zan_action).equals(action.title.toString());
                        if (isAdd) {
                            // A JSONException from put is only logged, and the request goes out
                            // with whatever params then hold.
                            JSONObject params = new JSONObject();
                            try {
                                params.put("s_id", item.id);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            CircleApi.addLike(item.userId, params, new CircleApi.CommentCallback() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    // After the server accepts, a like holding only the current
                                    // user id is inserted at index 0, so the newest like comes
                                    // first.
                                    CircleComment like = new CircleComment();
                                    like.userId = getHolder().getHomeAdapter().currentUserId;
                                    item.likes.add(0, like);
                                    notifyDataSetChanged();
                                    // update cache
                                    getHolder().getHomeAdapter().cacheManager.update(item);
                                }

                                @Override
                                public void onFailure() {
                                }
                            });
                        } else {
                            CircleApi.CommentCallback cancelCallback = new CircleApi.CommentCallback() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    // Removes by matching a new like that carries only the current
                                    // user id, then refreshes and recaches the bean.
                                    CircleComment like = new CircleComment();
                                    like.userId = getHolder().getHomeAdapter().currentUserId;
                                    item.likes.remove(like);
                                    notifyDataSetChanged();
                                    // update cache
                                    getHolder().getHomeAdapter().cacheManager.update(item);
                                }

                                @Override
                                public void onFailure() {

                                }
                            };
                            // Cancelling goes through HttpRequester with a LikeResponseHandler
                            // that wraps this callback together with the post owner's id.
                            HttpRequester.cancelLike(item.id, new LikeResponseHandler(cancelCallback, item.userId));
                        }
                        break;
                    case 1:
                        // Without a listener the comment choice does nothing.
                        if (actionListener != null) {
                            ((CircleFragment.CircleItemListener) CircleAdapter.this.actionListener).showCommentInput(this.item, progressDialog, "", false, new CircleApi.CommentCallback() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    // The dialog is dismissed first on both paths. On success the
                                    // server's response becomes a new comment appended at the end,
                                    // and saveComment writes the bean to the cache.
                                    progressDialog.dismiss();
                                    CircleLike comment = new CircleLike(jsonObject);
                                    item.comments.add(comment);
                                    CircleAdapter.this.notifyDataSetChanged();
                                    // update cache
                                    getHolder().getHomeAdapter().cacheManager.saveComment(item);
                                }

                                @Override
                                public void onFailure() {
                                    progressDialog.dismiss();
                                    ToastUtil.showToast(R.string.release_fail);

                                }
                            });
                        }
                        break;
                }
            }

            /**
             * Lets these callbacks reach the enclosing holder, and through it the adapter's cache
             * and current user id.
             */
            final HomeViewHolder getHolder() {
                return HomeViewHolder.this;
            }
        }
    }

    /**
     * Placeholder row for a CircleEmptyItem; its bind replaces the base bind completely, so no
     * text, image or link code runs.
     */
    public class EmptyViewHolder extends ContentViewHolder {
        public TextView errorText;
        public ImageView icon;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            errorText = (TextView) itemView.findViewById(R.id.error_msg);
            icon = (ImageView) itemView.findViewById(R.id.icon);
        }

        @Override
        public void bind(int position) {
            CircleBean item = items.get(position);
            if (item instanceof CircleEmptyItem) {
                CircleEmptyItem empty = (CircleEmptyItem) item;
                if (empty != null) {
                    icon.setImageResource(R.drawable.transfer_device_list_empty);
                    // State 1 shows the no-circle text and state 0 the load-error text; any other
                    // state leaves whatever text the layout or an earlier bind set.
                    if (empty.state == 1) {
                        errorText.setText(R.string.has_no_circle);
                    } else if (empty.state == 0) {
                        errorText.setText(R.string.load_error);
                    }
                }
            }
        }
    }

    /**
     * Row in one user's timeline: shows like and comment counts, and a date header whenever the
     * day differs from the row above.
     */
    public class SingleViewHolder extends ContentViewHolder {

        public LinearLayout innerLayout;
        public TextView likeCountText;
        public TextView commentCountText;
        public TextView dateText;

        public SingleViewHolder(View itemView) {
            super(itemView);
            innerLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_inner);
            likeCountText = (TextView) itemView.findViewById(R.id.like_num);
            commentCountText = (TextView) itemView.findViewById(R.id.comment_num);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
        }

        public void bind(int position) {
            super.bind(position);
            final CircleBean bean = CircleAdapter.this.items.get(position);
            likeCountText.setText(String.valueOf(bean.likes.size()));
            commentCountText.setText(String.valueOf(bean.comments.size()));
            // The first row always shows its date; later rows show it only when their day differs
            // from the previous item's.
            if (position == 0) {
                dateText.setVisibility(View.VISIBLE);
                dateText.setText(DateFormatter.formatDate(new Date(bean.time)));
            } else if (position > 0) {
                dateText.setVisibility(View.GONE);
                Long nowItemDate = bean.time;
                Long lastItemDate = CircleAdapter.this.items.get(position - 1).time;
                boolean isSameDay = false;
                try {
                    Calendar c1 = Calendar.getInstance();
                    Calendar c2 = Calendar.getInstance();
                    // Both times are formatted and parsed back at whole-second precision before
                    // their calendar fields are compared; any exception leaves isSameDay false, so
                    // the header is shown.
                    SimpleDateFormat sf1 = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
                    SimpleDateFormat sf2 = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
                    String s1 = sf1.format(nowItemDate);
                    String s2 = sf2.format(lastItemDate);
                    Date date1 = sf1.parse(s1);
                    Date date2 = sf2.parse(s2);
                    c1.setTime(date1);
                    c2.setTime(date2);
                    // Same era, year and day of year means the same day: 23:59 and 00:01 the next
                    // morning differ in DAY_OF_YEAR, so the later row gets a header.
                    isSameDay = c1.get(Calendar.ERA) == c2.get(Calendar.ERA) && c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                            && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!isSameDay) {
                    dateText.setVisibility(View.VISIBLE);
                    dateText.setText(DateFormatter.formatDate(new Date(bean.time)));
                }

            }
            // Descendants cannot take focus, and the inner layout's own listeners handle the row:
            // a long press offers delete on the user's own post, and a tap opens the photo
            // preview.
            innerLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            innerLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String currentUserId = AccountManager.getInstance().getUserId();
                    if (bean.userId.equals(currentUserId)) {
                        ((CircleFragment.CircleItemListener) actionListener).confirmDelete(bean);
                    }
                    return true;
                }
            });
            innerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((CircleFragment.CircleItemListener) actionListener).openPhotoPreview(bean, position);
                }
            });
        }
    }

    /**
     * Marker type; the adapter casts it to CircleFragment.CircleItemListener at every use, so the
     * listener passed in must implement that interface or those casts throw.
     */
    public interface ActionListener {

    }

    /**
     * Receives the worker thread's what-10 message and refreshes the list when the posted bean's
     * id is still among items; the rebind then finds the preview in LinkPreviewCache.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 10) {
                CircleBean cb = (CircleBean) msg.obj;
                for (int i = 0; i < items.size(); i++) {
                    if (cb.id == items.get(i).id) {
                        notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Appends a comment built from server data to the post with this id, then refreshes and caches
     * that post; if several beans share the id, the last one receives the comment.
     */
    public void addComment(long id, JSONObject data) {
        CircleLike like = new CircleLike(data);
        CircleBean item = new CircleBean();
        for (CircleBean bean : items) {
            if (bean.id == id) {
                item = bean;
            }
        }
        item.comments.add(like);
        notifyDataSetChanged();
        cacheManager.saveComment(item);
    }

}
