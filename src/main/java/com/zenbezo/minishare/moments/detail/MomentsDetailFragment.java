/*
 * Shows one moment in full and lets the current user like, unlike, comment, reply, copy text and
 * delete from it. initData builds the Circle either from the local database by id or by parsing a
 * JSON argument, and bindMoments fills every view from it. Each successful like, unlike, comment
 * or comment deletion changes the in-memory Circle first and then reruns bindMoments.
 * openCommentInput is the shared way to write a comment, and the callback handed to it decides how
 * the result is folded in. commentCount and likeDelta count changes made here, and onLeft reports
 * them to the calling activity on the way out.
 */
package com.zenbezo.minishare.moments.detail;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import androidx.recyclerview.widget.RecyclerView;

import user.account.UserProfile;
import user.account.UserSession;
import app.event.job.AppHelper;
import device.identity.NetworkUtil;
import app.boot.AppContext;
import app.moments.detail.CommentSubmitListener;
import app.moments.detail.KeyboardShowingListener;
import app.moments.detail.MentionHintListener;
import app.moments.detail.PickPhotoClickListener;
import app.moments.detail.ShowKeyboardTask;
import app.moments.detail.ViewFocusListener;
import app.ui.message.MessageActionCallback;
import app.ui.message.TextContent;
import app.moments.widget.panel.FocusPanelHelper;
import app.moments.widget.panel.KeyboardHelper;
import circle.comment.CommentActions;
import app.circle.db.CircleDbHelper;
import app.circle.db.CircleDbManager;
import app.circle.model.Circle;
import app.circle.model.Comment;
import app.circle.model.Like;
import c.f.b.c.event.EventDispatcher;
import c.f.b.c.event.listener.EventListener;
import app.net.HttpError;
import app.net.ResponseCallback;
import app.core.main.module.net.callback.ResponseCallback2;
import app.util.common.AppUtil;
import app.screen.ScreenMetrics;
import c.b.a.c_2;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.profile.ProfileManager;
import com.zenbezo.minishare.moments.show.ImageGridAdapter;
import com.zenbezo.minishare.moments.show.LikesAdapter;
import com.zenbezo.minishare.moments.show.NineRecycleAdapter;
import com.zenbezo.minishare.moments.show.PanelImageAdapter;
import com.zenbezo.minishare.moments.show.WsGridLayoutManger;
import com.zenbezo.minishare.moments.show.keyBoardAbout.KPSwitchPanelLinearLayout;
import com.zenbezo.minishare.moments.show.view.CommentListView;
import com.zenbezo.minishare.moments.show.view.ExpandTextView;
import com.zenbezo.minishare.moments.show.view.SnsPopupWindow;
import com.zenbezo.minishare.ui.activity.photopicker.intent.PhotoPreviewIntent;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.ui.dialog.normal.DmProgressDialog;
import com.zenbezo.minishare.ui.view.customview.DmCircularImageView;
import com.zenbezo.minishare.ui.view.emptyview.EmptyView;
import com.zenbezo.minishare.ui.view.popviewbottom.BottomPopupOption;
import com.zenbezo.minishare.ui.view.titleview.TitleView;
import com.zenbezo.minishare.util.comm.VersionUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MomentsDetailFragment extends BaseFragment implements MessageActionCallback
{
    /**
     * Passed to the NineRecycleAdapter that bindMoments creates.
     */
    public static final int DEFAULT_POSITION = 0;

    public TitleView titleView;
    public DmCircularImageView avatarView;
    public TextView          nameView;
    public View              digLayout;
    public ExpandTextView    contentView;
    public TextView          timeView;
    public LinearLayout      digCommentBody;
    public RecyclerView      likesRecycler;
    public LinearLayout likesLayout;
    public ImageView         snsButton;
    public CommentListView   commentList;
    public SnsPopupWindow    snsPopupWindow;
    public LinearLayout      editBodyLayout;
    public EditText          commentEdit;
    public ImageView         sendButton;
    public TextView deleteButton;
    public ImageView reportButton;
    public RecyclerView nineGridRecycler;

    public LikesAdapter likesAdapter;
	/**
	 * Photos chosen for the comment being written. A panel tap or the picker result replaces it,
	 * and the grid adapter's delete callback clears it.
	 */
	public ArrayList<String> selectedPhotos;
	public KPSwitchPanelLinearLayout keyboardPanel;
    public ImageView       pictureChoiceButton;
	public TextView          pickPhotoText;
	/**
	 * openCommentInput replaces this with a new dialog on each call, and the comment callbacks
	 * dismiss whatever dialog is stored here when their request ends.
	 */
	public DmProgressDialog progressDialog;
	public RecyclerView photoRecycler;
	public GridView commentGridView;
	public ImageGridAdapter imageGridAdapter;
	public RelativeLayout blackBackground;
	public EmptyView emptyView;
	public PanelImageAdapter panelAdapter;
	/**
	 * List position read from the arguments; onLeft sends the data-changed event only when it is
	 * zero or more.
	 */
	public int position;
	/**
	 * Filled by loadPhotoUrls. The same list object is given to panelAdapter, and panel taps index
	 * into it.
	 */
	public ArrayList<String> photoUrls = new ArrayList<>();

    public String currentUserId;
    public ProfileManager profileManager;
    public Circle moments;
    /**
     * Net comments added on this screen: +1 for each posted comment or reply and -1 for each
     * deletion. Adding one comment and deleting two older ones leaves -1, which onLeft does not
     * report.
     */
    public int commentCount;
    /**
     * Net like changes: +1 for each like and -1 for each unlike. onLeft reports it only when it
     * ends at exactly 1 or -1.
     */
    public int likeDelta;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_circle_detail;
    }

	/**
	 * Opens the comment editor over the dark background for the given moment. relUserId is the
	 * user being replied to, or empty for a plain comment. The callback is handed to the send
	 * button's listener, so the caller decides what happens when the submission ends.
	 */
	public static void openCommentInput(final MomentsDetailFragment fragment, final Circle moments, final String relUserId, final CommentActions.CommentCallback callback) {

		fragment.blackBackground.setVisibility(View.VISIBLE);
        fragment.editBodyLayout.setVisibility(View.VISIBLE);
		// A new dialog replaces the field on every call, so it is this dialog that the callback's
		// dismiss reaches.
		fragment.progressDialog = AppUtil.createProgressDialog(fragment.getActivity(), R.string.uploading, false);
		fragment.commentEdit.setText("");
        fragment.commentEdit.setFocusable(true);
        fragment.commentEdit.setFocusableInTouchMode(true);
        fragment.commentEdit.requestFocus();

		// An empty relUserId gives the generic hint. Otherwise the hint becomes "@" plus the
		// replied user's display name, e.g. "user1" gives "@user1", but only when requestProfile
		// returns the profile at once.
		if (TextUtils.isEmpty(relUserId)) {
			String hintTxt = fragment.getString(R.string.hint_comment);
			SpannableString ss = new SpannableString(hintTxt);
			fragment.commentEdit.setHint(ss);
		} else {
			ProfileManager.ProfileListener listener = new MentionHintListener(fragment);
			ProfileManager.ProfileResult result = fragment.profileManager.requestProfile(relUserId, listener);
			// When no profile comes back immediately, the hint is not set here and the edit text
			// keeps its previous hint; the MentionHintListener passed to the request is the other
			// route.
			if (result.profile != null) {
				String spStr = "@" + result.profile.displayName;
				SpannableString ss = new SpannableString(spStr);
				fragment.commentEdit.setHint(ss);
			}
		}

        // The keyboard task runs on a Timer thread 100 ms later, after the focus request above.
        new Timer().schedule(new ShowKeyboardTask(fragment), 100L);

		KeyboardHelper.attach(AppContext.currentActivity, fragment.keyboardPanel, new KeyboardShowingListener(fragment));
		FocusPanelHelper.attach(fragment.keyboardPanel, fragment.pictureChoiceButton, fragment.commentEdit, new ViewFocusListener(fragment));
		// The send listener is replaced on every call, so only the latest moment, reply target and
		// callback are used.
		fragment.sendButton.setOnClickListener(new CommentSubmitListener(fragment, moments, relUserId, callback));

		fragment.pickPhotoText.setOnClickListener(new PickPhotoClickListener(fragment));
	}

    @Override
    public void initData()
    {
        super.initData();
        // Requires an arguments bundle. It also needs the views found in initView, because
        // bindMoments writes into them.
        Bundle data = getArguments();
        currentUserId = UserSession.getInstance().getUsername();
        profileManager = new ProfileManager(null);

        String momentsJson = data.getString("arg_circle_bean_data");
		position = data.getInt("arg_circle_bean_position");
		String momentsIdStr = data.getString("arg_circle_bean_have");
        // An id under arg_circle_bean_have takes priority and reads the moment from the local
        // database. Without it, the JSON string is parsed. If neither yields a Circle, moments
        // stays null and bindMoments returns without touching the views.
        if (momentsIdStr != null)
        {
            CircleDbManager circleDbManager = CircleDbManager.getInstance();
            moments = circleDbManager.findCircle(momentsIdStr);
            bindMoments(moments);
			loadPhotoUrls();
        }
        else
        {
            if (!TextUtils.isEmpty(momentsJson))
            {
                try
                {
                    JSONObject object = new JSONObject(momentsJson);
                    moments = new Circle(object);
                    bindMoments(moments);
					loadPhotoUrls();
                }
                catch (JSONException e)
                {
                    // A malformed JSON argument leaves moments null, and the only sign of it is
                    // the printed stack trace.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void initEventBusListener() {
        super.initEventBusListener();
        // On a connectivity change, the panel URLs are fetched again only while the network is up
        // and this fragment is resumed. A load that failed earlier can therefore fill the panel
        // once the network returns.
        mEventBusListener = new EventListener() {
            @Override
            public void onIntent(Intent intent) {
                String action = intent.getAction();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    if (NetworkUtil.isConnected() && isResumed()) {
						loadPhotoUrls();
                    }
                }
            }
        };
    }

    @Override
    public void initView()
    {
        super.initView();
        View view = getView();
        if (view == null)
        {
            return;
        }
        titleView = (TitleView) view.findViewById(R.id.title_view);
        titleView.setCenterTitle("");
        titleView.setOnTitleViewListener(this);

        avatarView = (DmCircularImageView) view.findViewById(R.id.headIv);
        nameView = (TextView) view.findViewById(R.id.nameTv);
        digLayout = view.findViewById(R.id.lin_dig);
        contentView = (ExpandTextView) view.findViewById(R.id.contentTv);
        timeView = (TextView) view.findViewById(R.id.timeTv);
        digCommentBody = (LinearLayout) view.findViewById(R.id.digCommentBody);
        likesRecycler = (RecyclerView) view.findViewById(R.id.like_ava);
        likesLayout = (LinearLayout) view.findViewById(R.id.ll_like);
        snsButton = (ImageView) view.findViewById(R.id.snsBtn);
        commentList = (CommentListView) view.findViewById(R.id.commentList);
        snsPopupWindow = new SnsPopupWindow(getActivity());
        editBodyLayout = (LinearLayout) view.findViewById(R.id.editTextBodyLl);
        commentEdit = (EditText) view.findViewById(R.id.circleEt);
        sendButton = (ImageView) view.findViewById(R.id.sendIv);
        pictureChoiceButton = (ImageView) view.findViewById(R.id.picture_choice);
        deleteButton = (TextView) view.findViewById(R.id.deleteBtn);
        reportButton = (ImageView) view.findViewById(R.id.report_btn);
		emptyView = (EmptyView) view.findViewById(R.id.vb_no_web);
        nineGridRecycler = (RecyclerView) view.findViewById(R.id.nineRecycleview);
		photoRecycler = (RecyclerView) view.findViewById(R.id.recycler_view);
		blackBackground = (RelativeLayout) view.findViewById(R.id.rl_blackground);
		// Persian and Arabic locales get the mirrored send icon.
		String local= getResources().getConfiguration().locale.getLanguage().trim();
		if(local.equals("fa")||local.equals("ar")) {
			sendButton.setImageResource(R.drawable.selector_send_rtl);
		}
		selectedPhotos = new ArrayList<>();
		pictureChoiceButton = (ImageView) view.findViewById(R.id.picture_choice);
		pickPhotoText = (TextView) view.findViewById(R.id.tv_photo);

		keyboardPanel = (KPSwitchPanelLinearLayout) view.findViewById(R.id.ll_photos);
		commentGridView = (GridView) view.findViewById(R.id.comment_gridView);
		int screenWidthPx = getResources().getDisplayMetrics().widthPixels;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidthDp = screenWidthPx / dm.densityDpi;
		// The selected-photo grid uses a single column.
		int columnNum = 1;
		commentGridView.setNumColumns(columnNum);

		commentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the preview only when photos are selected, starting at the tapped index
				// and passing the whole selection.
				if (selectedPhotos.size() > 0) {
					Intent intent = new PhotoPreviewIntent(AppContext.currentActivity);
					intent.putExtra("extra_current_item", position);
					intent.putStringArrayListExtra("extra_photos", selectedPhotos);
					intent.putExtra("skip_code", 1006);
					AppContext.currentActivity.startActivity(intent);
					AppContext.currentActivity.overridePendingTransition(0, 0);
				}
			}
		});

		imageGridAdapter = new ImageGridAdapter(getContext(), true, new ImageGridAdapter.DeleteListener() {
			@Override
			public void onDelete() {
				// Removing a photo from the grid clears the whole selection, not only one entry.
				selectedPhotos.clear();
			}
		});
		commentGridView.setAdapter(imageGridAdapter);

		// Two rows laid out horizontally, so the panel scrolls sideways.
		GridLayoutManager photosLayoutManager = new GridLayoutManager(getContext(), 2);
		photosLayoutManager.setOrientation(RecyclerView.HORIZONTAL);

		panelAdapter = new PanelImageAdapter(getContext(), new PanelImageAdapter.PictureClickListener() {
			@Override
			public void onClick(int position) {
				// A panel tap leaves exactly one URL selected, the one at the tapped index of
				// photoUrls.
				if (photoUrls.size() > 0) {
					selectedPhotos.clear();
					selectedPhotos.add(photoUrls.get(position));
					imageGridAdapter.update(selectedPhotos);
				}
			}
		});
		photoRecycler.setLayoutManager(photosLayoutManager);
		photoRecycler.setAdapter(panelAdapter);
	}

    /**
     * The divider between likes and comments shows only when the moment has both.
     */
    private void setDiv(final Circle moments) {
        if (moments.hasLikes() && moments.hasComments()) {
            digLayout.setVisibility(View.VISIBLE);
        } else {
            digLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the whole moment from the Circle and rebuilds adapters and listeners each time,
     * instead of patching single views. A null Circle leaves the screen untouched.
     */
    public final void bindMoments(final Circle moments)
    {
		if (moments == null) {
			return;
		}
        // Likes, the like/comment block and comments start hidden, and are shown again below only
        // when the Circle has data for them.
        likesLayout.setVisibility(View.GONE);
        digCommentBody.setVisibility(View.GONE);
        commentList.setVisibility(View.GONE);

        // requestProfile returns a result now and may also report later through the listener. The
        // immediate profile fills the views below, and the listener fills them again when it
        // reports a profile.
        ProfileManager.ProfileResult result =
                profileManager.requestProfile(moments.userId,
                        new ProfileManager.ProfileListener()
                        {
                            @Override
                            public void onLoaded(UserProfile profile, String userId)
                            {
                                if (profile != null)
                                {
                                    // In the listener, the avatar call runs only for a non-empty
                                    // URL and a current activity that is not destroyed. The name
                                    // is set only when it is non-empty, whereas the immediate path
                                    // below sets it even when empty.
                                    if (!TextUtils.isEmpty(profile.getAvatarUrl())
                                            && !AppContext.currentActivity.isDestroyed())
                                    {
                                        c_2.f(AppContext.currentActivity).q(profile.getAvatarUrl()).J(avatarView);
                                    }
                                    if (profile.getShownName().length() > 0)
                                    {
                                        nameView.setText(profile.getShownName());
                                    }
                                }
                            }

                            @Override
                            public void onFailed(String userId)
                            {
                            }
                        });
        if (result.profile != null)
        {
            if (!TextUtils.isEmpty(result.profile.getAvatarUrl()))
            {
                c_2.f(getActivity()).q(result.profile.getAvatarUrl()).J(avatarView);
            }
            nameView.setText(result.profile.getShownName());
        }

        if ((!moments.userId.equals(currentUserId)) && (moments.userType != 0))
        {
            reportButton.setVisibility(View.GONE);
        } else {
            reportButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(moments.content)) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(moments.content);
        } else {
            contentView.setVisibility(View.GONE);
        }

        // A long-press on the inner text view opens the menu in mode 3 with a null comment, and
        // onCopy treats a null comment as the moment's own text. Returning false leaves the event
        // unconsumed.
        if (moments.content != null) {
            TextView tv = (TextView) contentView.findViewById(R.id.contentText);
            tv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    AppUtil.showPopupMenu(getContext(), MomentsDetailFragment.this, moments, null, contentView, 3);

                    return false;
                }
            });
        }

		// The layout manager depends on the photo count. One photo picks (1, 1), exactly four
		// picks (2, 1), and any other count, such as 2, 3 or 9, picks (3, 1).
		int photoCount = moments.pictures.size();
        if (photoCount > 0) {
            nineGridRecycler.setNestedScrollingEnabled(false);
            nineGridRecycler.setVisibility(View.VISIBLE);
            WsGridLayoutManger mgr;
            if (photoCount == 1) {
                mgr = new WsGridLayoutManger(getContext(), 1, 1, false);
            } else if (photoCount == 4) {
                mgr = new WsGridLayoutManger(getContext(), 2, 1,false);
            } else {
                mgr = new WsGridLayoutManger(getContext(), 3, 1, false);
            }
            NineRecycleAdapter nineAdapter = new NineRecycleAdapter(getContext(), true, moments, DEFAULT_POSITION);
            nineGridRecycler.setLayoutManager(mgr);
            nineGridRecycler.setAdapter(nineAdapter);
            nineAdapter.setItems(moments.pictures);
        } else {
            nineGridRecycler.setVisibility(View.GONE);
        }
        // createTime is read as milliseconds since the epoch by the Date constructor.
        timeView.setText(AppHelper.formatChatTime(new Date(moments.createTime)));

        // Shown to the author; for anyone else the button keeps the visibility it already has.
        if (moments.userId.equals(currentUserId))
        {
            deleteButton.setVisibility(View.VISIBLE);
        }

        // Together these two checks show the like/comment block exactly when there is at least one
        // like or comment.
        if (!moments.hasComments() && !moments.hasLikes()) {
            digCommentBody.setVisibility(View.GONE);
        }

        if (moments.hasComments() || moments.hasLikes()) {
            digCommentBody.setVisibility(View.VISIBLE);
            setDiv(moments);
        }

        // A new LikesAdapter is built on every bind but filled only when there are likes. For a
        // moment without likes, hasLiked below checks an empty adapter.
        likesAdapter = new LikesAdapter(AppContext.currentActivity);
        likesRecycler.setAdapter(likesAdapter);

        if (moments.hasLikes()) {
            likesRecycler.setNestedScrollingEnabled(false);
            likesLayout.setVisibility(View.VISIBLE);
            // Eight avatars per row.
            GridLayoutManager likesLayout = new GridLayoutManager(getActivity(), 8);
            likesLayout.setOrientation(GridLayoutManager.VERTICAL);
            likesRecycler.setLayoutManager(likesLayout);
            LikesAdapter likesAdapter = this.likesAdapter;
            List<Like> likes = moments.likes;
            Objects.requireNonNull(likesAdapter);
            // The adapter's list is replaced with the moment's likes in their order, so a like
            // inserted at index 0 shows first.
            if (likes != null) {
                likesAdapter.likes.clear();
                likesAdapter.likes.addAll(likes);
                likesAdapter.notifyDataSetChanged();
            }
        } else {
            likesLayout.setVisibility(View.GONE);
        }

        // Taps go through CommentItemHandler. Long presses open the menu in mode 2 for the user's
        // own comment and mode 3 for others, anchored on the row at the same index as the comment.
        if (moments.hasComments())
        {
            commentList.setOnItemClickListener(new CommentItemHandler(this, moments));
            commentList.setOnItemLongClickListener(new CommentListView.CommentLongClickListener() {
                @Override
                public void onItemLongClick(int position) {
                    Comment comment = moments.comments.get(position);
                    if (comment.userId.equals(currentUserId)) {
                        AppUtil.showPopupMenu(getContext(), MomentsDetailFragment.this, moments, comment, commentList.getChildAt(position), 2);
                    } else {
                        AppUtil.showPopupMenu(getContext(), MomentsDetailFragment.this, moments, comment, commentList.getChildAt(position), 3);
                    }
                }
            });
            commentList.setData(moments.comments, getActivity());
            commentList.setVisibility(View.VISIBLE);
        }
        else
        {
            commentList.setVisibility(View.GONE);
        }

        // The first popup item's label records the like state: the cancel label when the current
        // user is among the likes, the like label otherwise. SnsMenuHandler reads this label to
        // choose between like and unlike.
        if (likesAdapter.hasLiked(currentUserId))
        {
            snsPopupWindow.getmActionItems().get(0).text =
                    AppUtil.getStringOrEmpty(R.string.cancel_zan_action);
        }
        else
        {
            snsPopupWindow.getmActionItems().get(0).text =
                    AppUtil.getStringOrEmpty(R.string.zan_action);
        }
        snsPopupWindow.update();

        snsButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each opening installs a new SnsMenuHandler, so its 700 ms tap guard
						// starts from zero every time the popup opens.
						snsPopupWindow.showPopupWindow(v);
						snsPopupWindow.setmItemClickListener(new SnsMenuHandler());
					}
				}
        );
        deleteButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						final BottomPopupOption bottomPopupOption = new BottomPopupOption(getActivity());
						String[] data = new String[1];
						data[0] = getResources().getString(R.string.delete_alert);
						bottomPopupOption.options = data;
						bottomPopupOption.showPopup();
						// Any chosen option deletes, since the popup offers only the one entry. On
						// success, the local row is removed after the server delete, listeners get
						// notifyStateChanged(1), and the activity closes if it is still attached.
						// On failure a toast shows and the popup stays open.
						bottomPopupOption.listener = new BottomPopupOption.OptionSelectListener() {
							@Override
							public void onOptionSelected(int i) {
								AppHelper.deleteStatus(moments.sid, new ResponseCallback2() {
									@Override
									public void onSuccess(Object result, int statusCode) {
										String str = (String) result;
										bottomPopupOption.dismissPopup();
										CircleDbHelper helper = new CircleDbHelper(AppContext.app);
										helper.deleteCircle(String.valueOf(moments.sid));
										EventDispatcher.getInstance().notifyStateChanged(1);
										if (getActivity() != null) {
											getActivity().finish();
										}
									}

									@Override
									public void onFailure(HttpError error, Exception e, int statusCode) {
										VersionUtil.showToast(R.string.delete_fail);
									}
								});
							}
						};
					}
				}
        );
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 11 with RESULT_OK is handled. The returned list replaces the
		// selection, and the grid is updated only when at least one photo came back, so an empty
		// result empties the list but leaves the grid as it was.
		if (resultCode == Activity.RESULT_OK && requestCode == 11) {
			List<String> list = data.getStringArrayListExtra("select_result");

			selectedPhotos.clear();
			selectedPhotos.addAll(list);
			ScreenMetrics.hideKeyboard(commentEdit);
			if (selectedPhotos.size() > 0) {
				imageGridAdapter.update(selectedPhotos);
			}
		}
	}

	/**
	 * Handles the popup's two actions: position 0 likes or unlikes, position 1 opens a top-level
	 * comment. lastClickTime belongs to this instance only.
	 */
	public class SnsMenuHandler implements SnsPopupWindow.OnItemClickListener
    {
		public long lastClickTime = 0L;

        @Override
        public void onItemClick(TextContent actionItem, int position)
        {
            switch (position)
            {
                case 0:
					// Ignore repeated taps within 700 ms
					if ((System.currentTimeMillis() - lastClickTime) < 700) {
						return;
					}
					// Only accepted taps move the window, and the first tap always passes because
					// the time starts at 0. With taps at 1000, 1500 and 1800 ms, the second is
					// dropped and the third passes, 800 ms after the first.
					lastClickTime = System.currentTimeMillis();
                    // The label set by bindMoments decides the action: the like label sends a
                    // like, and any other label sends an unlike.
                    if (getActivity().getString(R.string.zan_action).equals(actionItem.text.toString()))
                    {
                        JSONObject target = new JSONObject();
                        try
                        {
                            target.put("s_id", moments.sid);
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        // On success, a Like for the current user goes to the front of the list
                        // and the redraw flips the label; likeDelta then rises and notifyProgress
                        // reports true. A failed like changes nothing.
                        CommentActions.addLike(moments.userId, target, new CommentActions.CommentCallback()
                        {
                            @Override
                            public void onSuccess(JSONObject object)
                            {
                                Like like = new Like();
                                like.userId = currentUserId;
                                moments.likes.add(0, like);
                                bindMoments(moments);
                                ++likeDelta;
                                EventDispatcher.getInstance().notifyProgress(moments.sid, moments.userId, true);
                            }

                            @Override
                            public void onFailure()
                            {
                            }
                        });
                    }
                    else
                    {
                        AppHelper.unlikeStatus(moments.sid, new ResponseCallback() {
							@Override
							public void onFailure(HttpError error, Exception e, int statusCode) {
								Log.e("MomentsDetail", "delete like fail" + e.getMessage());
							}

							@Override
							public void onSuccess(Object result, int statusCode) {
								JSONObject jo = (JSONObject) result;
								Like like = new Like();
								like.userId = currentUserId;
								// List.remove matches by equals against a Like carrying only the
								// current user id, so which entry goes depends on Like's equality.
								moments.likes.remove(like);
								bindMoments(moments);
								--likeDelta;
								EventDispatcher.getInstance().notifyProgress(moments.sid, moments.userId, false);
							}
						});
                    }
                    break;
                case 1:
                    // Top-level comment path: it reports the result with false and leaves the list
                    // refresh to bindMoments.
                    CommentActions.CommentCallback callback = new CommentActions.CommentCallback()
                    {
                        @Override
                        public void onSuccess(JSONObject object)
                        {
							progressDialog.dismiss();
							Comment comment = new Comment(object);
							moments.comments.add(comment);
							bindMoments(moments);
							++commentCount;
							EventDispatcher.getInstance().notifyResult(moments.sid, false, object);
                        }

                        @Override
                        public void onFailure()
                        {
							progressDialog.dismiss();
                        }
                    };
                    // An empty reply target gives the generic hint.
                    openCommentInput(MomentsDetailFragment.this, moments, "", callback);
                    break;
            }
        }
    }

    /**
     * Returns result code 102 to the calling activity. Activity.setResult keeps only the last
     * call, so when comments were added the intent carries add_comm_key alone. A likeDelta of 0, 2
     * or -2 returns no like entry at all. Back navigation follows in every case.
     */
    @Override
    public void onLeft() {
        if (likeDelta == -1) {
            Intent intent = new Intent();
            intent.putExtra("add_like_key", -1);
            getActivity().setResult(102, intent);
        } else if (likeDelta == 1) {
            Intent intent = new Intent();
            intent.putExtra("add_like_key", 1);
            getActivity().setResult(102, intent);
        }

        if (commentCount > 0) {
            Intent intent = new Intent();
            intent.putExtra("add_comm_key", commentCount);
            getActivity().setResult(102, intent);
        }

		if (position >= 0) {
			EventDispatcher.getInstance().notifyDataChanged(position, moments);
		}

        getActivity().onBackPressed();
    }

	/**
	 * Fetches the panel image URLs. On success the list is cleared and refilled with the non-empty
	 * entries of the urls array, e.g. ["a","","b"] yields two, and a missing array leaves it
	 * empty. On failure the panel gives way to the empty view and the old URLs stay.
	 */
	public final void loadPhotoUrls() {
		AppHelper.getEmojis(new ResponseCallback() {
			@Override
			public void onSuccess(Object result, int statusCode) {
				JSONObject emoJsons = (JSONObject)result;
				photoUrls.clear();
				emptyView.setVisibility(View.GONE);
				photoRecycler.setVisibility(View.VISIBLE);
				JSONArray array = emoJsons.optJSONArray("urls");
				if (array != null) {
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							String url = array.optString(i);
							if (!TextUtils.isEmpty(url)) {
								photoUrls.add(url);
							}
						}
					}
				}
				panelAdapter.setUrls(photoUrls);
			}

			@Override
			public void onFailure(HttpError error, Exception e, int statusCode) {
				photoRecycler.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onDelete(final Circle moment, final Comment comment) {
		// After the server delete succeeds, the comment is removed from the moment, the screen is
		// redrawn, and commentCount is lowered. onProgress(sid, commentId) is then called directly
		// on every registered listener. A failure only shows a toast.
		CommentActions.deleteComment(moment.userId, comment.id, moment.sid, new CommentActions.CommentCallback() {
			@Override
			public void onSuccess(JSONObject object) {
				moment.comments.remove(comment);
				bindMoments(moment);
				--commentCount;
				EventDispatcher dispatcher = EventDispatcher.getInstance();
				long sid = moment.sid;
				long commentId = comment.id;
				for (EventListener listener : dispatcher.listeners) {
					listener.onProgress(sid, commentId);
				}
			}

			@Override
			public void onFailure() {
				VersionUtil.showToast(R.string.delete_fail);
			}
		});
	}

	@Override
	public void onCopy(Circle moment, Comment comment) {
		ClipboardManager myClipboard;
		myClipboard = (ClipboardManager) getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
		ClipData myClip;
		// A null comment means the moment text was long-pressed, so the moment's content is
		// copied; otherwise the comment's content is copied, under the label "Label" in both
		// cases.
		if (comment == null) {
			myClip = ClipData.newPlainText("Label", moment.content);
		} else {
			myClip = ClipData.newPlainText("Label", comment.content);
		}
		myClipboard.setPrimaryClip(myClip);
		VersionUtil.showToast(R.string.scan_copy_to_clipboard);
	}

	@Override
	public void onCancel(Comment comment) {

	}
}
