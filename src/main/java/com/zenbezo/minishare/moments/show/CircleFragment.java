/*
 * Shows a list of moment posts, either a home feed or one user's posts, and lets the user like,
 * comment on, preview and delete them. Posts come from a view model whose repository loads pages
 * from the network; each page is merged by loadType, written to a local SQLite cache, and then
 * either reloaded from that cache or appended to the adapter. initData relies on the views bound
 * by initView, and onActivityCreated relies on the adapter and view model that initData creates.
 * App-wide events arrive through mEventBusListener and edit the adapter's posts in place before
 * persisting them. Item actions from the adapter go through CircleItemListener, which drives the
 * comment input panel, the photo picker and delete confirmation.
 */
package com.zenbezo.minishare.moments.show;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import user.account.UserProfile;
import user.account.UserSession;
import device.identity.NetworkUtil;
import app.event.job.AppHelper;
import app.boot.AppContext;
import app.viewmodel.DataViewModel.ProgressListener;
import app.circle.db.CircleDbHelper;
import app.circle.db.CircleDbManager;
import app.circle.model.Circle;
import app.circle.model.Comment;
import app.circle.model.Like;
import app.circle.model.Picture;
import c.f.b.c.event.EventDispatcher;
import c.f.b.c.event.listener.EventListener;
import app.util.common.AppUtil;
import app.moments.circle.CircleLoadMoreListener;
import app.moments.circle.CircleRefreshListener;
import app.moments.circle.CircleRefreshTask;
import app.moments.circle.CircleScrollListener;
import app.moments.circle.CircleStatusRepository;
import app.moments.circle.CircleStatusRequest;
import app.moments.circle.ImageUrlsCallback;
import app.moments.circle.ProfileTitleCallback;
import app.screen.ScreenMetrics;

import com.brivanix.zapyago.R;
import com.google.android.material.appbar.AppBarLayout;
import com.zenbezo.minishare.manager.profile.ProfileManager;
import com.zenbezo.minishare.moments.show.keyBoardAbout.KPSwitchPanelLinearLayout;
import com.zenbezo.minishare.ui.activity.photopicker.intent.PhotoPreviewIntent;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.ui.base.xrecyclerview.XRecyclerView;
import com.zenbezo.minishare.ui.dialog.normal.DmProgressDialog;
import com.zenbezo.minishare.ui.view.emptyview.EmptyView;
import com.zenbezo.minishare.ui.view.titleview.TitleView;
import com.zenbezo.minishare.util.comm.VersionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.main.module.net.callback.ResponseCallback2;
import app.net.HttpError;
import android.text.TextUtils;
import circle.comment.CommentActions;
import app.upload2.QiniuUploader;
import app.moments.circle.ReleaseStatusCallback;
import app.network.NetChecker;
import org.json.JSONException;
import com.zenbezo.minishare.ui.activity.photopicker.intent.PhotoPickerIntent;
import android.text.SpannableString;
import app.text.StringUtils2;
import androidx.fragment.app.FragmentActivity;
import app.moments.widget.panel.FocusPanelHelper;
import app.moments.widget.panel.KeyboardHelper;
import com.zenbezo.minishare.moments.detail.MomentsDetailActivity;
import com.zenbezo.minishare.moments.show.view.DeleteCircleDialog;

public class CircleFragment
        extends BaseFragment {

    public static final int INITIAL_OFFSET;

    static {
        INITIAL_OFFSET = 0;
    }

    /**
     * Created in initData through ViewModelProvider with this fragment as owner, so a re-created
     * fragment gets the same instance; its repository is also the one onActivityCreated uses to
     * start loading.
     */
    @Nullable
    public CircleModel circleModel;

    /**
     * Built in initData; its posts list is read and mutated directly by the observer and by every
     * event handler below.
     */
    public CircleAdapter circleAdapter;

    public SwipeRefreshLayout swipeRefreshLayout;

    public XRecyclerView listView;

    public View releaseButton;

    public EditText commentEditText;

    public EmptyView emptyView;

    public LinearLayout editBodyLayout;

    @Nullable
    public RelativeLayout blackLayer;

    public DmProgressDialog progressDialog;

    public ImageView sendImageView;

    public TitleView titleView;

    /**
     * Read by the data observer: 0 makes a batch replace what is shown (refilled from the cache),
     * while a positive value makes a de-duplicated batch append to the adapter.
     */
    public int loadType = 0;

    /**
     * Flags and user id come from the fragment arguments; without an arguments bundle they stay
     * false and null, while a bundle without the user id key yields an empty string.
     */
    public boolean isMine;

    public boolean isHome;

    public String userId;

    public ProfileManager profileManager;

    public int pageSize = 20;

    /**
     * Holds the last batch handed to the observer; after the merge step it is the same list object
     * as that batch, which the cache-write loop relies on when it indexes both with one counter.
     */
    public List<Circle> circleList = new ArrayList<>();

    public GridView commentGridView;

    /**
     * Attachments for the pending comment, either local paths from the picker or URLs from the
     * picture panel; on send, the first entry decides whether they are uploaded first or sent as
     * they are.
     */
    public ArrayList<String> selectedPictures;

    public ImageGridAdapter commentImageAdapter;

    public LinearLayout errorRefreshLayout;

    public ImageView errorImage;

    public TextView emptyTextView;

    public AppBarLayout appBarLayout;

    public RecyclerView pictureRecyclerView;

    public PanelImageAdapter pictureAdapter;

    /**
     * URLs shown in the picture panel; a click on the panel copies the URL at that position into
     * selectedPictures.
     */
    public ArrayList<String> pictureUrls = new ArrayList<>();

    public ImageView pictureChoiceView;

    public KPSwitchPanelLinearLayout panelLayout;

    public TextView photoTextView;

    /**
     * Spins a full turn about its own centre every 600 ms, set up in initView.
     */
    public RotateAnimation loadingAnimation;

    /**
     * Posts a CircleRefreshTask on the refresh layout to run 350 ms later, then dispatches state 2
     * at once, so that notification goes out before the task runs. onStateChanged below reacts
     * only to state 1, so this dispatch does not lead back into another refresh.
     */
    public static void scheduleRefresh(final CircleFragment fragment) {
        fragment.swipeRefreshLayout.postDelayed(new CircleRefreshTask(fragment), 350);
        EventDispatcher.getInstance().notifyStateChanged(2);
    }

    /**
     * Reads the arguments, sets the title, and builds the adapter and the view model, whose
     * observer does the merging and caching of every loaded page. It dereferences titleView and
     * listView, so it must run after initView.
     */
    @Override
    public void initData() {
        super.initData();
        profileManager = new ProfileManager(null);
        Bundle arguments = getArguments();
        if (arguments != null) {
            isHome = arguments.getBoolean("arg_is_home", false);
            userId = arguments.getString("arg_user_id", "");
            isMine = arguments.getBoolean("is_mine", false);
        }
        // The home feed hides the title, the user's own list gets a fixed title, and any other
        // user's list is titled with that user's display name.
        if (isHome) {
            titleView.setVisibility(View.GONE);
        } else if (isMine) {
            titleView.setCenterTitle(R.string.my_moments);
        } else {
            // requestProfile hands back a result at once; when its profile is null this method
            // leaves the title unchanged, and the ProfileTitleCallback passed in is given the
            // request's answer.
            ProfileManager.ProfileResult profileResult = profileManager.requestProfile(userId, new ProfileTitleCallback(this));
            UserProfile profile = profileResult.profile;
            if (profile != null) {
                titleView.setCenterTitle(profile.displayName);
            }
        }

        circleAdapter = new CircleAdapter(getContext(), getActivity(),
                profileManager, isHome, userId, new CircleItemListener(this));
        // With stable ids the adapter must return a fixed getItemId per post, which lets
        // RecyclerView keep item views across the many notifyDataSetChanged calls made here.
        circleAdapter.setHasStableIds(true);
        listView.setAdapter(circleAdapter);

        CircleStatusRepository statusRepository = new CircleStatusRepository();
        // Treated as a failed load whatever the int argument: it ends the list's refresh state,
        // shows a load error toast, swaps in the error view only when nothing is on screen, and
        // stops the swipe spinner.
        statusRepository.listener = new ProgressListener() {
            @Override
            public void onProgress(int i) {
                listView.refreshComplete();
                VersionUtil.showToast(R.string.load_error);
                if (circleAdapter.posts.size() <= 0) {
                    setErrorVisible(true);
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        };
        // The factory passes this repository into CircleModel, tying the failure listener above to
        // the model that onActivityCreated later asks to load.
        CircleModel.Factory factory = new CircleModel.Factory(statusRepository);
        circleModel = new ViewModelProvider(this, factory)
                .get(CircleModel.class);
        // Each emission is one page of posts; the raw Observer hands it over as Object, so it is
        // cast back to ArrayList<Circle>.
        circleModel.getData().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object objectList) {
                ArrayList<Circle> newCircles = (ArrayList<Circle>) objectList;
                int size = newCircles.size();
                // On the first batch or a refresh the batch is taken as is; only a load-more goes
                // through de-duplication.
                if (circleList.size() == 0) {
                    circleList = newCircles;
                } else {
                    if (loadType == 0) {
                        circleList = newCircles;
                    } else {
                        // drop entries that are already shown
                        ArrayList<Circle> temCircle = new ArrayList<>();
                        for (int i = 0; i < circleList.size(); i++) {
                            Circle circle = circleList.get(i);
                            if (newCircles.contains(circle)) {
                                temCircle.add(circle);
                            }
                        }
                        // Worked example: shown [A, B, C] and a load-more batch [C, D] gives
                        // temCircle [C], so the batch becomes [D] and only D is appended.
                        newCircles.removeAll(temCircle);
                        circleList = newCircles;
                    }
                }
                // An empty batch, which on load-more includes a page made up entirely of
                // duplicates, does not touch the adapter list; a refresh falls back to the first
                // 20 cached rows instead.
                if (newCircles.size() <= 0) {
                    if (loadType == 0) {
                        List<Circle> circleResult =
                                CircleDbManager.getInstance().queryCircles(isHome, userId, null, 0, 20);
                        List<Circle> results = (List<Circle>) circleResult;

                        if (results.size() > 0) {
                            circleAdapter.setItems(circleResult);
                        } else {
                            setErrorVisible(true);
                        }
                        // The error view is shown only when no cached items were found.
                        setErrorVisible(results.size() <= 0);
                    } else {
                        listView.loadMoreComplete();
                    }
                } else {
                    // A refresh of the home feed empties the circle table first, so after the loop
                    // the cache holds only this batch; an error while deleting is caught and
                    // ignored.
                    if (loadType == 0 && isHome) {
                        SQLiteDatabase db = CircleDbManager.getInstance().dbHelper.getWritableDatabase();
                        try {
                            db.delete("circle", null, null);
                        } catch (Exception ex) {
                        }
                    }

                    // Each post is written only when the cached row for its sid does not equal it,
                    // so unchanged posts cost one lookup and no write.
                    for (int i = 0; i < newCircles.size(); i++) {
                        String sid = String.valueOf(newCircles.get(i).sid);
                        Circle circleCopy = CircleDbManager.getInstance().findCircle(sid);
                        if (!circleList.get(i).equals(circleCopy)) {
                            CircleDbManager circleDbManager = CircleDbManager.getInstance();
                            Circle circle = circleList.get(i);
                            CircleDbHelper dbHelper = circleDbManager.dbHelper;
                            Objects.requireNonNull(dbHelper);
                            // Picture URLs are stored as a JSON array string, while comments and
                            // likes are turned into JSON by the helper's own converters.
                            JSONArray picsArray = new JSONArray();
                            List<Picture> pictures = circle.pictures;
                            for (int i2 = 0; i2 < pictures.size(); i2++) {
                                picsArray.put(circle.pictures.get(i2).url);
                            }
                            // An exception while writing one row is caught, so the loop moves on
                            // and that row keeps its previous cached state.
                            try {
                                SQLiteDatabase database = dbHelper.getWritableDatabase();
                                ContentValues values = new ContentValues();
                                values.put("sid", Long.valueOf(circle.sid));
                                values.put("creat_time", Long.valueOf(circle.createTime));
                                values.put("content", circle.content);
                                values.put("usertype", Integer.valueOf(circle.userType));
                                values.put("userid", circle.userId);
                                values.put("comments", dbHelper.commentsToJson(circle));
                                values.put("likes", dbHelper.likesToJson(circle));
                                values.put("pictures", picsArray.toString());
                                database.insertWithOnConflict("circle", null, values, 5);
                            } catch (Exception ignored) {
                            }
                        }
                    }

                    setErrorVisible(false);
                    // A refresh refills the adapter from the cache rather than from the batch,
                    // querying as many rows as the batch held; for example a batch of 20 shows the
                    // first 20 cached rows in the cache query's order.
                    if (loadType == 0) {
                        List<Circle> circles = CircleDbManager.getInstance().queryCircles(isHome, userId, null, 0, newCircles.size());
                        circleAdapter.setItems(circles);
                    } else if (loadType > 0) {
                        // Load-more appends the batch and reports the range starting one past the
                        // old count; for example 20 items plus 5 new gives
                        // notifyItemRangeInserted(21, 5).
                        int startSize = circleAdapter.getItemCount();
                        CircleAdapter circleAdapter2 = circleAdapter;
                        if (circleAdapter2 == null) {
                            throw null;
                        }
                        circleAdapter2.posts.addAll(newCircles);
                        circleAdapter2.notifyItemRangeInserted((startSize + 1), newCircles.size());
                    }
                }
                // Runs for every batch, empty or not, so the list and swipe indicators never stay
                // spinning after an answer.
                listView.refreshComplete();
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Builds the listener that receives app-wide events; each callback works on
     * circleAdapter.posts and then persists the changed post through the adapter's dataManager.
     */
    @Override
    public void initEventBusListener() {
        super.initEventBusListener();
        mEventBusListener = new EventListener() {
            // Resets the panel and hint texts, switches the send icon for Persian and Arabic
            // layouts, re-runs initData, which creates a new adapter and observer, then schedules
            // a refresh.
            @Override
            public void onStart() {
                photoTextView.setText(R.string.localfile_imagefolder);
                commentEditText.setText(R.string.hint_comment);
                String language = getResources().getConfiguration().locale.getLanguage().trim();
                if (language.equals("fa") || language.equals("ar")) {
                    sendImageView.setImageResource(R.drawable.selector_send_rtl);
                }
                initData();
                scheduleRefresh(CircleFragment.this);
            }

            // On a connectivity broadcast, regaining the network while resumed reloads the picture
            // panel images, and losing it stops the swipe spinner.
            @Override
            public void onIntent(Intent intent) {
                if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                    if (NetworkUtil.isConnected()) {
                        if (isResumed()) {
                            AppHelper.getEmojis(new ImageUrlsCallback(CircleFragment.this));
                        }
                    } else if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }

            // Removes the comment whose id equals ordId from the post whose sid matches; the
            // search keeps the last matching post.
            @Override
            public void onProgress(final long sid, final long ordId) {
                CircleAdapter circleAdapter2 = circleAdapter;
                if (circleAdapter2 == null) {
                    throw null;
                }
                Circle circle = new Circle();
                List<Circle> posts = circleAdapter2.posts;
                for (Circle post : posts) {
                    if (post.sid == sid) {
                        circle = post;
                    }
                }
                List<Comment> comments = circle.comments;
                // Removing through the iterator is what lets the list shrink during the walk
                // without a ConcurrentModificationException.
                Iterator<Comment> iterator = comments.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().id == ordId) {
                        iterator.remove();
                    }
                }
                circleAdapter2.notifyDataSetChanged();
                circleAdapter2.dataManager.updateCircle(circle);
            }

            // State 1 is what DeleteResultCallback dispatches after a delete, so a successful
            // deletion leads to a delayed refresh here.
            @Override
            public void onStateChanged(int what) {
                if (what == 1) {
                    scheduleRefresh(CircleFragment.this);
                }
            }

            // Hands the returned comment JSON to the adapter, which attaches it to the post with
            // the given sid.
            @Override
            public void onResult(final long sid, boolean result, JSONObject jSONObject) {
                circleAdapter.addComment(sid, jSONObject);
            }

            // Adds or removes a like by userId on the post with the given sid, then redraws and
            // persists that post.
            @Override
            public void onProgressText(long sid, final String userId, boolean added) {
                CircleAdapter circleAdapter2 = circleAdapter;
                if (circleAdapter2 == null) {
                    throw null;
                }
                Circle circle = new Circle();
                List<Circle> arrayList2 = circleAdapter2.posts;
                for (Circle circle2 : arrayList2) {
                    if (circle2.sid == sid) {
                        circle = circle2;
                    }
                }
                // The new Like carries only a user id; an add places it first, and the removal
                // relies on List.remove(Object), so only an entry that equals this new Like is
                // taken out.
                Like like = new Like();
                like.userId = userId;
                if (added) {
                    circle.likes.add(0, like);
                } else {
                    circle.likes.remove(like);
                }
                circleAdapter2.notifyDataSetChanged();
                circleAdapter2.dataManager.updateCircle(circle);
            }

            // Outside the home feed, copies likes and comments from the given Circle onto the post
            // at pos, keeping its other fields; pos must be a valid index into posts.
            @Override
            public void onDataChanged(int pos, Object obj) {
                if (!isHome && obj != null && (obj instanceof Circle)) {
                    Circle circle = (Circle) obj;
                    Circle oldCircle = circleAdapter.posts.get(pos);
                    oldCircle.likes = circle.likes;
                    oldCircle.comments = circle.comments;
                    circleAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Binds views and wires the list, swipe, comment attachment grid and picture panel; it returns
     * early and leaves the fields null when there is no root view yet.
     */
    @Override
    public void initView() {
        super.initView();

        final View rootView = getView();
        if (rootView == null) {
            return;
        }

        selectedPictures = new ArrayList<>();
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        listView = (XRecyclerView) rootView.findViewById(R.id.list_one);
        commentGridView = (GridView) rootView.findViewById(R.id.comment_gridView);
        ViewStub loadingView = rootView.findViewById(R.id.vs_loading);

        // Pivot values of 0.5 relative to self put the rotation centre in the middle of the view;
        // a repeat count of -1 makes it repeat indefinitely.
        loadingAnimation =
                new RotateAnimation(0.0F, 360.0F, RotateAnimation.RELATIVE_TO_SELF, 0.5F,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        loadingAnimation.setDuration(600);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation.setRepeatCount(-1);

        errorRefreshLayout = (LinearLayout) rootView.findViewById(R.id.ll_error_refresh);
        errorImage = (ImageView) rootView.findViewById(R.id.img_err);
        emptyTextView = (TextView) rootView.findViewById(R.id.empty_txt);
        editBodyLayout = (LinearLayout) rootView.findViewById(R.id.editTextBodyLl);
        commentEditText = (EditText) rootView.findViewById(R.id.circleEt);

        blackLayer = (RelativeLayout) rootView.findViewById(R.id.rl_black);
        sendImageView = (ImageView) rootView.findViewById(R.id.sendIv);
        emptyView = (EmptyView) rootView.findViewById(R.id.vb_no_web);
        // The release button and app bar are looked up in the host activity's layout, not this
        // fragment's, so they exist only when the activity provides those ids.
        releaseButton = getActivity().findViewById(R.id.fab_release);
        appBarLayout = getActivity().findViewById(R.id.app_bar);
        pictureChoiceView = rootView.findViewById(R.id.picture_choice);
        pictureRecyclerView = rootView.findViewById(R.id.recycler_view);

        photoTextView = rootView.findViewById(R.id.tv_photo);
        panelLayout = rootView.findViewById(R.id.ll_photos);

        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        titleView.setOnTitleViewListener(this);

        // Pull-to-refresh on the list is off; refresh gestures go through the SwipeRefreshLayout
        // listener set below.
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setPullRefreshEnabled(false);

        // replace the list headers with a one-pixel placeholder
        XRecyclerView xRecyclerView = listView;

        xRecyclerView.headerViews.clear();
        // Width -1 is MATCH_PARENT and height is one pixel; it is stored under key 0 after the
        // existing headers are cleared.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, 1);
        View view = new View(xRecyclerView.getContext());
        view.setLayoutParams(params);
        xRecyclerView.headerViews.put(0, view);

        // With no item animator, the frequent full redraws and range inserts happen without
        // default change animations.
        listView.setItemAnimator(null);

        // The scroll, refresh and load-more listeners each hold this fragment and act on its
        // fields.
        listView.addOnScrollListener(new CircleScrollListener(this));
        swipeRefreshLayout.setColorSchemeColors(AppUtil.getColor2(R.color.blue_text));
        swipeRefreshLayout
                .setOnRefreshListener(new CircleRefreshListener(this));

        listView.setLoadingListener(new CircleLoadMoreListener(this));

        String language = getResources().getConfiguration().locale.getLanguage().trim();
        if (language.equals("fa") || language.equals("ar")) {
            sendImageView.setImageResource(R.drawable.selector_send_rtl);
        }

        CircleDbHelper circleDbCache = new CircleDbHelper(AppContext.app);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int xy = getResources().getDisplayMetrics().densityDpi;
        int numColumns = screenWidth / xy;
        commentGridView.setNumColumns(1);

        // Clicking an attachment opens a preview of the whole selection at the clicked position,
        // started from the current activity with no transition animation, and only when something
        // is selected.
        commentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (selectedPictures.size() > 0) {
                    PhotoPreviewIntent intent = new PhotoPreviewIntent(AppContext.currentActivity);
                    intent.putExtra("extra_current_item", position);
                    intent.putStringArrayListExtra("extra_photos", selectedPictures);
                    intent.putExtra("skip_code", 1006);
                    AppContext.currentActivity.startActivity(intent);
                    AppContext.currentActivity.overridePendingTransition(0, 0);
                }
            }
        });
        // Deleting from the attachment grid clears the whole selection.
        commentImageAdapter = new ImageGridAdapter(getContext(), true,
                new ImageGridAdapter.DeleteListener() {
                    @Override
                    public void onDelete() {
                        selectedPictures.clear();
                    }
                });
        commentGridView.setAdapter(commentImageAdapter);


        // A horizontal GridLayoutManager with two spans lays the panel pictures out in two rows
        // that scroll sideways.
        LinearLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        // A panel click replaces any earlier selection with just that picture and shows it in the
        // attachment grid, so a comment carries at most one panel picture.
        pictureAdapter = new PanelImageAdapter(getContext(), new PanelImageAdapter.PictureClickListener() {
            @Override
            public void onClick(int position) {
                if (pictureUrls.size() > 0) {
                    selectedPictures.clear();
                    selectedPictures.add(pictureUrls.get(position));
                    commentImageAdapter.update(selectedPictures);
                }
            }
        });

        pictureRecyclerView.setLayoutManager(layoutManager);
        pictureRecyclerView.setAdapter(pictureAdapter);
        // Requests the picture list for the panel; the same call is repeated in onIntent when the
        // network comes back.
        AppHelper.getEmojis(new ImageUrlsCallback(this));
    }

    /**
     * Swaps between the list and the error layout; the error side also sets the empty-list image
     * and the no-moments text.
     */
    public final void setErrorVisible(boolean isVisible) {
        // getString and getResources need an attached fragment, so a call while detached does
        // nothing.
        if (!isAdded()) {
            return;
        }
        if (isVisible) {
            errorRefreshLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            errorImage.setImageDrawable(getResources()
                    .getDrawable(R.drawable.transfer_device_list_empty));
            emptyTextView.setText(getString(R.string.has_no_circle));
        } else {
            listView.setVisibility(View.VISIBLE);
            errorRefreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the first content: cached rows are shown at once when present, and a connected
     * device also sets loadType to 0 and requests the first page of 20 so the observer replaces
     * what is shown. With no cache, offline shows the error view and online starts the request on
     * an empty list.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        boolean isConnected = NetworkUtil.isConnected();
        List<Circle> circles = CircleDbManager.getInstance().queryCircles(isHome, userId, null, 0, 20);
        List<Circle> temp = (ArrayList<Circle>) circles;

        // The cache query takes the first 20 rows for this feed or user, the same window the
        // observer falls back to on an empty refresh.
        if (temp.size() > 0) {
            if (isConnected) {
                String currentId = UserSession.getInstance().getUsername();
                if (userId.equals(currentId) && !isHome) {
                    swipeRefreshLayout.setRefreshing(true);
                    // Posts are cleared before the cached rows go in, so the observer's later
                    // refresh starts from exactly these rows.
                    loadType = 0;
                    circleAdapter.posts.clear();
                    circleAdapter.setItems(circles);
                    long maxSId = temp.get(0).sid;
                    CircleStatusRequest circleStatusRequest =
                            new CircleStatusRequest(isHome, userId, -1, -1, 20);
                    circleModel.repository.loadStatuses(circleStatusRequest);
                } else {
                    swipeRefreshLayout.setRefreshing(true);
                    loadType = 0;
                    circleAdapter.posts.clear();
                    circleAdapter.setItems(circles);
                    long maxSId = temp.get(0).sid;
                    CircleStatusRequest circleStatusRequest =
                            new CircleStatusRequest(isHome, userId, -1, -1, 20);
                    circleModel.repository.loadStatuses(circleStatusRequest);
                }
            } else {
                circleAdapter.setItems(circles);
            }
        } else {
            // No cached rows: a connected device starts the first request with the swipe spinner
            // on, and an offline one shows the error view.
            if (isConnected) {
                swipeRefreshLayout.setRefreshing(true);
                loadType = 0;
                circleAdapter.posts.clear();
                CircleStatusRequest circleStatusRequest =
                        new CircleStatusRequest(isHome, userId, -1, -1, 20);
                circleModel.repository.loadStatuses(circleStatusRequest);
            } else {
                setErrorVisible(true);
            }
        }
    }

    /**
     * Handles the picker result: request code 10 comes from PhotoPickClickListener, and the
     * returned list replaces the selection before the keyboard is hidden.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The grid is updated only when the result holds at least one picture.
            if (requestCode == 10) {
                ArrayList<String> array = data.getStringArrayListExtra("select_result");
                selectedPictures.clear();
                selectedPictures.addAll(array);
                ScreenMetrics.hideKeyboard(commentEditText);

                if (selectedPictures.size() > 0) {
                    commentImageAdapter.update(selectedPictures);
                }
            }
        }
    }

    /**
     * The title bar's left action acts as the host activity's back press.
     */
    @Override
    public void onLeft() {
        super.onLeft();
        getActivity().onBackPressed();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_show_home_circle;
    }

    /**
     * Carries item actions from the adapter back to the fragment; each nested listener reaches the
     * fragment's views and fields through this object.
     */
    public static class CircleItemListener implements CircleAdapter.CircleActionListener {

        public final CircleFragment fragment;

        public CircleItemListener(CircleFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Opens the comment input for one post: collapses the app bar, shows the dim layer and
         * input, hides the release button, clears and focuses the text, then rebinds the send and
         * photo listeners to this post.
         */
        public void showCommentPanel(Circle circle, final DmProgressDialog progressDialog, final String relUserId, final boolean isReply, final CommentActions.CommentCallback callback) {
            fragment.appBarLayout.setExpanded(false);
            fragment.blackLayer.setVisibility(View.VISIBLE);
            fragment.editBodyLayout.setVisibility(View.VISIBLE);
            fragment.releaseButton.setVisibility(View.GONE);
            fragment.blackLayer.setVisibility(View.VISIBLE);
            fragment.commentEditText.getText().clear();
            fragment.commentEditText.requestFocus();
            // The dialog is kept on the fragment because the send listener shows it while sending
            // and dismisses it when offline.
            fragment.progressDialog = progressDialog;
            // A reply hints "@" plus the target's display name when the profile is available now;
            // ProfileHintCallback sets the same hint when the profile request answers.
            if (isReply) {
                ProfileManager.ProfileResult result =
                        fragment.profileManager.requestProfile(
                                relUserId, new ProfileHintCallback(this));
                UserProfile profile = result.profile;
                if (profile != null) {
                    String str = StringUtils2.newStringBuilder("@").append(profile.displayName).toString();
                    SpannableString hint_at = new SpannableString(str);
                    fragment.commentEditText.setHint(hint_at);
                }
            } else {
                String hint =
                        fragment.getString(R.string.hint_comment);
                SpannableString hint_at = new SpannableString(hint);
                fragment.commentEditText.setHint(hint_at);
            }
            final EditText commentEditText = fragment.commentEditText;
            ScreenMetrics.showKeyboard();
            // Keyboard and panel helpers are attached on each opening, tying the photo panel to
            // the picture button and the input field.
            KeyboardHelper.attach(AppContext.currentActivity, fragment.panelLayout,
                    new KeyboardHelper.KeyboardListener() {
                        @Override
                        public void onKeyboardShowing(boolean isShowing) {
                        }
                    });

            FocusPanelHelper.attach(
                    fragment.panelLayout, fragment.pictureChoiceView, fragment.commentEditText,
                    new FocusPanelHelper.FocusListener() {
                        @Override
                        public void onFocusChanged(View text, boolean hasFocus) {

                        }
                    });

            // The send listener is replaced on each opening, so a send always goes to the post and
            // reply target of the most recent opening.
            fragment.sendImageView.setOnClickListener(new CommentSendClickListener(this, circle, relUserId, callback));
            fragment.photoTextView.setOnClickListener(new PhotoPickClickListener(this));
        }

        /**
         * A post with pictures opens the preview at its first picture with every URL, its sid and
         * its list position under request code 10003; one without pictures opens the detail screen
         * instead.
         */
        public void onItemClick(Circle circle, int position) {
            if (circle.pictures.size() > 0) {
                ArrayList<String> pictures = new ArrayList<>();
                for (Picture picture : circle.pictures) {
                    pictures.add(picture.url);
                }
                PhotoPreviewIntent intent =
                        new PhotoPreviewIntent(fragment.getActivity());
                intent.putExtra("extra_current_item", 0);
                intent.putStringArrayListExtra("extra_photos", pictures);
                intent.putExtra("get_bean_id", circle.sid);
                intent.putExtra("get_bean_position_id", position);
                intent.putExtra("skip_code", 1002);
                fragment.startActivityForResult(intent, 10003);
            } else {
                // The detail screen also receives the post's cached row, looked up by sid.
                Circle details = CircleDbManager.getInstance().findCircle(String.valueOf(circle.sid));
                FragmentActivity activity = fragment.getActivity();
                MomentsDetailActivity.startDetail(activity, circle.sid, position, details);
            }
        }

        /**
         * Shows a cancelable confirmation dialog whose delete button runs DeleteClickListener for
         * this post; the cancel listener does nothing beyond the dialog's own handling.
         */
        public void showDeleteDialog(final Circle circle) {
            FragmentActivity activity = fragment.getActivity();
            DeleteClickListener deleteListener = new DeleteClickListener(this, circle);

            View.OnClickListener cancelListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            };
            int intValue = DeleteCircleDialog.DEFAULT_VALUE;
            DeleteCircleDialog.Builder builder = new DeleteCircleDialog.Builder(activity);
            builder.deleteTextRes = R.string.comm_delete;
            builder.deleteClickListener = deleteListener;
            builder.cancelTextRes = R.string.comm_cancel;
            builder.cancelClickListener = cancelListener;
            builder.cancelable = true;
            new DeleteCircleDialog(builder, null).show();
        }

        /**
         * Sends a comment on one post, optionally as a reply; the post, reply target and result
         * callback are fixed when the panel opens.
         */
        public static class CommentSendClickListener implements View.OnClickListener {

            public final CircleItemListener itemListener;
            public final Circle circle;
            public final String relUserId;
            public final CommentActions.CommentCallback callback;

            public CommentSendClickListener(CircleItemListener c2, Circle circle, String str, CommentActions.CommentCallback callback) {
                this.itemListener = c2;
                this.circle = circle;
                this.relUserId = str;
                this.callback = callback;
            }

            /**
             * Checks the network and content, builds the comment JSON, sends it in one of three
             * ways, and then closes the panel and clears the selection straight away without
             * waiting for the server.
             */
            @Override
            public void onClick(View v) {
                // Offline, it only shows a toast and dismisses the dialog, leaving the panel open
                // with its text.
                if (!NetChecker.isConnected()) {
                    String text =
                            this.itemListener.fragment.getResources().getString(R.string.comm_no_web);
                    VersionUtil.showToast(text);
                    this.itemListener.fragment.progressDialog.dismiss();
                    return;
                }
                String trim = this.itemListener.fragment.commentEditText.getText().toString().trim();
                // A comment needs either non-blank text or at least one picture; whitespace-only
                // text with no picture is refused.
                if (TextUtils.isEmpty(trim) && this.itemListener.fragment.selectedPictures.size() <= 0) {
                    VersionUtil.showToast(
                            this.itemListener.fragment.getString(R.string.comment_is_empty));
                    return;
                }
                this.itemListener.fragment.progressDialog.show();
                CircleFragment fragment = this.itemListener.fragment;
                Circle circle = this.circle;
                final String relUserId = this.relUserId;
                final CommentActions.CommentCallback callback = this.callback;
                Objects.requireNonNull(fragment);
                JSONObject jsonObject = new JSONObject();
                // No pictures: the payload carries an empty picture array; for example text "hi"
                // on a post yields s_id, content "hi" and picture [], sent with addComment(false,
                // post owner id).
                if (fragment.selectedPictures.size() <= 0) {
                    JSONArray jsonArray = new JSONArray();
                    try {
                        jsonObject.put("s_id", circle.sid);
                        jsonObject.put("content", trim);
                        if (!TextUtils.isEmpty(relUserId)) {
                            jsonObject.put("rel_u_id", relUserId);
                        }
                        jsonObject.put("picture", jsonArray);
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    // A reply is sent with true and the replied-to user id, a top-level comment
                    // with false and the post owner's id; rel_u_id is in the payload only for
                    // replies.
                    if (TextUtils.isEmpty(relUserId)) {
                        CommentActions.addComment(false, circle.userId, jsonObject, callback);
                        fragment.selectedPictures.clear();
                    } else {
                        CommentActions.addComment(true, relUserId, jsonObject, callback);
                        fragment.selectedPictures.clear();
                    }
                } else if (fragment.selectedPictures.get(0).startsWith("http")) {
                    // pictures that are already uploaded are sent as they are
                    final JSONArray jsonArray2 = new JSONArray();
                    try {
                        jsonObject.put("s_id", circle.sid);
                        jsonObject.put("content", trim);
                        if (!TextUtils.isEmpty(relUserId)) {
                            jsonObject.put("rel_u_id", relUserId);
                        }
                        for (String pictureUrl : fragment.selectedPictures) {
                            jsonArray2.put(pictureUrl);
                        }
                        jsonObject.put("picture", jsonArray2);
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    if (TextUtils.isEmpty(relUserId)) {
                        CommentActions.addComment(false, circle.userId, jsonObject, callback);
                        fragment.selectedPictures.clear();
                        fragment.commentImageAdapter.update(fragment.selectedPictures);
                    } else {
                        CommentActions.addComment(true, relUserId, jsonObject, callback);
                        fragment.selectedPictures.clear();
                        fragment.commentImageAdapter.update(fragment.selectedPictures);
                    }
                } else {
                    // local pictures are uploaded first
                    final JSONArray jsonArray3 = new JSONArray();
                    // The selection is copied, so clearing it below does not affect the upload.
                    List<String> list = new ArrayList<>(fragment.selectedPictures);
                    // Local files go to the uploader, and ReleaseStatusCallback receives the
                    // payload, post, text, reply target, empty array and callback it needs to
                    // finish the comment.
                    QiniuUploader.getInstance().upload((List) list, 2, new ReleaseStatusCallback(fragment, jsonObject, circle, trim, relUserId, jsonArray3, callback));
                }
                // These steps run for every path that got past the checks, including the upload
                // path, so the panel closes before the upload or request has answered.
                this.itemListener.fragment.editBodyLayout.setVisibility(View.GONE);
                this.itemListener.fragment.releaseButton.setVisibility(View.VISIBLE);
                this.itemListener.fragment.blackLayer.setVisibility(View.GONE);
                this.itemListener.fragment.selectedPictures.clear();
                this.itemListener.fragment.commentImageAdapter.update(this.itemListener.fragment.selectedPictures);
                ScreenMetrics.hideKeyboard(this.itemListener.fragment.commentEditText);
            }
        }

        /**
         * Deletes one post on the server when the dialog's delete button is pressed; only the post
         * is kept from the constructor.
         */
        public static class DeleteClickListener implements View.OnClickListener {
            public final Circle circle;

            public DeleteClickListener(CircleItemListener c2, Circle circle) {
                this.circle = circle;
            }

            @Override
            public void onClick(View view) {
                // The delete request goes out by the post's sid; DeleteResultCallback handles the
                // answer.
                AppHelper.deleteStatus(circle.sid, new DeleteResultCallback(this));
            }

            /**
             * On success, updates the local cache and announces the deletion; on failure nothing
             * is changed.
             */
            public static class DeleteResultCallback extends ResponseCallback2 {
                public final DeleteClickListener deleteClickListener;

                public DeleteResultCallback(
                        DeleteClickListener d2) {
                    this.deleteClickListener = d2;
                }

                /**
                 * Removes the post's cached row by sid, then dispatches state 1, which the
                 * fragment's event listener turns into a scheduled refresh.
                 */
                @Override
                public void onSuccess(Object jsonString, int tag) {
                    String jsonResult = (String) jsonString;
                    CircleDbManager circleDbManager = CircleDbManager.getInstance();
                    String sid = String.valueOf(deleteClickListener.circle.sid);
                    circleDbManager.dbHelper.deleteCircle(sid);
                    EventDispatcher.getInstance().notifyStateChanged(1);
                }

                /**
                 * A failed delete leaves the cache and list as they were.
                 */
                @Override
                public void onFailure(HttpError httpError, Exception exception, int tag) {
                }
            }
        }

        /**
         * Opens the photo picker for a single attachment under request code 10, which
         * onActivityResult handles.
         */
        public static class PhotoPickClickListener implements View.OnClickListener {
            public final CircleItemListener itemListener;

            public PhotoPickClickListener(CircleItemListener c2) {
                this.itemListener = c2;
            }

            @Override
            public void onClick(View view) {
                this.itemListener.fragment.selectedPictures.clear();
                PhotoPickerIntent intent =
                        new PhotoPickerIntent(this.itemListener.fragment.getContext());
                intent.setSelectCountMode(2);
                intent.putExtra("show_camera", true);
                // The selection was just cleared, so this is always 1 - 0 = 1, and default_result
                // is passed as an empty list.
                int maxCount = 1 - this.itemListener.fragment.selectedPictures.size();
                intent.putExtra("max_select_count", maxCount);
                intent.putStringArrayListExtra("default_result", this.itemListener.fragment.selectedPictures);
                this.itemListener.fragment.startActivityForResult(intent, 10);
            }
        }

        public static class ProfileHintCallback implements ProfileManager.ProfileCallback {
            public final CircleItemListener itemListener;

            public ProfileHintCallback(CircleItemListener c2) {
                this.itemListener = c2;
            }

            /**
             * A null profile, like a failed request, leaves the current hint unchanged.
             */
            @Override
            public void onLoaded(UserProfile userProfile, String userId) {
                if (userProfile != null) {
                    String str = StringUtils2.newStringBuilder("@").append(userProfile.displayName).toString();
                    SpannableString hint_at = new SpannableString(str);
                    itemListener.fragment.commentEditText.setHint(hint_at);
                }
            }

            @Override
            public void onFailed(String userId) {
            }
        }
    }
}
