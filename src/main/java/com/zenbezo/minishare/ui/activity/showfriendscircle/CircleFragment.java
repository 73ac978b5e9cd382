/*
 * Shows a scrollable feed of circle posts, either the home feed or one user's posts, and hosts the
 * inline comment bar with its photo picker. The views and list are bound in initView. initData
 * then reads the arguments, builds the adapter and subscribes to the CircleModel results.
 * onActivityCreated fills the list from the SQLite cache and requests the first page. Each page
 * that arrives in the observer writes changed posts back to the circle table, then either replaces
 * the list on page 0 or appends to it. Event-center callbacks patch comments and likes in place,
 * and the helper listener classes work directly on the public fields that drive the comment bar.
 */
package com.zenbezo.minishare.ui.activity.showfriendscircle;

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

import com.brivanix.zapyago.R;
import com.google.android.material.appbar.AppBarLayout;
import com.zenbezo.minishare.manager.profile.ProfileManager;
import com.zenbezo.minishare.ui.activity.photopicker.intent.PhotoPreviewIntent;
import com.zenbezo.minishare.moments.show.keyBoardAbout.KPSwitchPanelLinearLayout;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.ui.base.xrecyclerview.XRecyclerView;
import com.zenbezo.minishare.ui.dialog.normal.DmProgressDialog;
import com.zenbezo.minishare.ui.view.emptyview.EmptyView;
import com.zenbezo.minishare.ui.view.titleview.TitleView;

import shared.kit.base.account.AccountManager;
import core.shared.base.account.UserInfo;
import core.shared.base.net.HttpRequester;
import device.identity.NetworkUtil;
import app.boot.AppContext;
import app.circle.db.CircleDbHelper;
import app.circle.db.CircleDbManager;
import shared.kit.app.data.circle.db.CircleDatabase;
import core.shared.app.data.circle.bean.CircleBean;
import shared.kit.app.data.circle.model.CircleComment;
import shared.kit.app.data.circle.model.CircleLike;
import core.shared.app.data.circle.bean.CirclePicture;
import shared.kit.app.data.event.CircleEventCenter;
import shared.kit.app.data.event.listener.CircleEventListener;
import base.app.main.logic.util.ToastUtil;
import core.shared.app.ui.activity.circle.CircleQuery;
import core.shared.app.ui.activity.circle.CircleRequestHolder;
import core.shared.app.ui.activity.circle.EmojiCallback;
import core.shared.app.ui.activity.circle.LoadMoreListener;
import core.shared.app.ui.activity.circle.ProfileLoadCallback;
import core.shared.app.ui.activity.circle.ScrollListener;
import core.shared.app.ui.model.listener.ErrorListener;
import core.shared.app.utils.input.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleFragment extends BaseFragment {
    public AppBarLayout appBar;
    public EmptyView emptyView;
    public ImageGridAdapter imageAdapter;
    /**
     * Photos chosen for the comment being written. The list is created in initView and is read or
     * cleared by CommentSubmitListener, PickPhotoClickListener and the grid and panel callbacks
     * below.
     */
    public ArrayList<String> selectedPhotos;
    public View releaseFab;

    public TextView emptyText;

    public RotateAnimation rotateAnimation;
    public SwipeRefreshLayout swipeRefresh;
    public XRecyclerView listView;

    /**
     * Paths offered by the photo panel. onPhotoSelected indexes into this list using the adapter
     * position it receives.
     */
    public ArrayList<String> photoPaths = new ArrayList<>();
    public TextView photoText;
    public RecyclerView panelRecycler;

    public ProfileManager profileManager;

    public CircleAdapter circleAdapter;
    public GridView commentGrid;
    public EditText commentEdit;
    public LinearLayout commentBodyLayout;
    public RelativeLayout blackMask;
    public KPSwitchPanelLinearLayout panelLayout;
    public PanelImageAdapter panelAdapter;

    public ImageView sendButton;

    public ImageView pictureChoiceButton;
    /**
     * Set by CircleItemListener.showCommentInput from the adapter's dialog. CommentSubmitListener
     * shows and dismisses it, so it is null until a comment bar has been opened.
     */
    public DmProgressDialog progressDialog;

    public TitleView titleView;
    public boolean isHome;
    public String userId;
    public boolean isMine;
    /**
     * Zero marks the first page. On 0 the result observer replaces the list and, for the home
     * feed, rewrites the cache; on any higher value it appends.
     */
    public int pageIndex = 0;
    public int loadOffset = 0;
    public int pageSize = 20;
    public CircleModel circleModel;
    /**
     * Holds the last page received by the observer. A later page is compared against it to drop
     * posts that have already been seen.
     */
    public List<CircleBean> circleList = new ArrayList<>();

    public LinearLayout errorLayout;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, and request 10 is the picker started by
        // PickPhotoClickListener. The picked list replaces the current selection outright.
        if (resultCode == -1 && requestCode == 10) {
            ArrayList<String> result = data.getStringArrayListExtra("select_result");
            this.selectedPhotos.clear();
            this.selectedPhotos.addAll(result);
            KeyboardUtil.hideKeyboard(this.commentEdit);
            // The grid is refreshed only for a non-empty pick, so an empty result empties
            // selectedPhotos but leaves the earlier thumbnails on screen.
            if (this.selectedPhotos.size() > 0) {
                imageAdapter.update(this.selectedPhotos);

            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_show_home_circle;
    }

    @Override
    public void onLeft() {
        super.onLeft();
        // The title bar's left action hands off to the host activity's back handling.
        getActivity().onBackPressed();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        boolean hasNetwork = NetworkUtil.isNetworkAvailable();
        // Reads up to 20 cached posts of the same feed before choosing what to show. With no cache
        // and a network it loads fresh; with no cache and no network it shows the empty state.
        // With a cache and a network it shows the cache and then refreshes; with a cache and no
        // network it shows only the cache.
        List<CircleBean> cacheList = CircleDbManager.getInstance().queryCircles(isHome, userId, null, 0, 20);

        if (cacheList.size() <= 0) {
            if (hasNetwork) {
                swipeRefresh.setRefreshing(true);
                // pageIndex is reset before the request, so the observer treats the answer as a
                // first page and replaces the list.
                pageIndex = 0;
                circleAdapter.items.clear();
                CircleQuery param = new CircleQuery(isHome, userId, -1L, -1L, 20);
                circleModel.repository.loadCircles(param);
            } else {
                showEmptyState(true);
            }
        } else if (hasNetwork) {
            String currentUserId = AccountManager.getInstance().getUserId();
            if (userId.equals(currentUserId) && !isHome) {
                swipeRefresh.setRefreshing(true);
                pageIndex = 0;
                circleAdapter.items.clear();
                // The cached rows are shown at once so the list is not blank while the network
                // page loads. The observer replaces them when the page arrives.
                circleAdapter.setItems(cacheList);
                long sid = cacheList.get(0).id;
                CircleQuery param = new CircleQuery(isHome, userId, -1L, -1L, 20);
                circleModel.repository.loadCircles(param);

            } else {

                swipeRefresh.setRefreshing(true);
                pageIndex = 0;
                circleAdapter.items.clear();
                circleAdapter.setItems(cacheList);
                long sid = cacheList.get(0).id;
                CircleQuery param = new CircleQuery(isHome, userId, -1L, -1L, 20);
                circleModel.repository.loadCircles(param);

            }
        } else {
            circleAdapter.setItems(cacheList);
        }
    }

    @Override
    public void initData() {
        super.initData();
        profileManager = new ProfileManager(null);
        Bundle args = getArguments();
        if (args != null) {

            // Missing keys fall back to a non-home feed that is not marked as mine, with an empty
            // user id.
            isHome = args.getBoolean("arg_is_home", false);
            userId = args.getString("arg_user_id", "");
            isMine = args.getBoolean("is_mine", false);
        }
        // The home feed hides the title bar. A user feed titles itself with the fixed my-circle
        // string, or else with the owner's nickname.
        if (isHome) {

            titleView.setVisibility(View.GONE);
        } else {
            if (isMine) {
                titleView.setCenterTitle(R.string.my_circle_title);
            } else {
                // fetchProfile returns the profile it has at hand right away. When info is null,
                // the title is left unset here.
                UserInfo userInfo = profileManager.fetchProfile(userId, new ProfileLoadCallback(this)).info;
                if (userInfo != null) {
                    titleView.setCenterTitle(userInfo.nickname);
                }
            }
        }
        // initData reads titleView and listView, which are bound in initView, so initView must run
        // first. Stable ids let the RecyclerView match rows across setItems calls.
        circleAdapter = new CircleAdapter(getContext(), getActivity(), profileManager, isHome, userId, new CircleItemListener(this));
        circleAdapter.setHasStableIds(true);
        listView.setAdapter(circleAdapter);



        CircleRequestHolder requestHolder = new CircleRequestHolder();
        // A failed load ends the load-more indicator and shows a toast. The empty state appears
        // only when the adapter holds nothing, so cached rows stay visible, and a running pull
        // spinner is stopped.
        requestHolder.errorListener = new ErrorListener() {

            @Override
            public void onError(int code) {
                CircleFragment.this.listView.refreshComplete();
                ToastUtil.showToast(R.string.load_error);
                if (CircleFragment.this.circleAdapter.items.size() <= 0) {
                    CircleFragment.this.showEmptyState(true);
                }
                if (CircleFragment.this.swipeRefresh.isRefreshing()) {
                    CircleFragment.this.swipeRefresh.setRefreshing(false);
                }

            }
        };

        CircleModel.Factory factory = new CircleModel.Factory(requestHolder);
        // The factory hands the error listener to the model. ViewModelProvider returns the same
        // model instance for this fragment on later calls.
        circleModel = new ViewModelProvider(this, factory).get(CircleModel.class);
        circleModel.getCircles().observe(this, new Observer<Object>() {

            @Override
            public void onChanged(@Nullable Object object) {
                // Each emission is one page of posts, delivered as an ArrayList.
                ArrayList<CircleBean> newData = (ArrayList<CircleBean>) object;
                int newDataSize = newData.size();
                if (CircleFragment.this.circleList.size() == 0) {
                    CircleFragment.this.circleList = newData;
                } else if (CircleFragment.this.pageIndex == 0) {
                    CircleFragment.this.circleList = newData;
                } else {
                    // For later pages, posts already in the previous page are removed from newData
                    // by CircleBean.equals. Example: a previous page of A, B and C and a new page
                    // of C and D leave newData as D, and circleList then holds only D.
                    List<CircleBean> circleBeans = new ArrayList<>();
                    for (int i = 0; i < CircleFragment.this.circleList.size(); i++) {
                        if (newData.contains(CircleFragment.this.circleList.get(i))) {
                            circleBeans.add(CircleFragment.this.circleList.get(i));
                        }
                    }
                    newData.removeAll(circleBeans);

                    CircleFragment.this.circleList = newData;
                }
                // An empty later page only closes load-more. An empty first page falls back to the
                // cache.
                if (newData.size() <= 0) {
                    if (CircleFragment.this.pageIndex == 0) {
                        // An empty first page falls back to the cache. The empty state is shown
                        // only when the cache held nothing.
                        List<CircleBean> dbCache = CircleDbManager.getInstance().queryCircles(CircleFragment.this.isHome, CircleFragment.this.userId, null, 0, 20);
                        if (((ArrayList) dbCache).size() > 0) {
                            CircleFragment.this.circleAdapter.setItems(dbCache);
                        } else {
                            CircleFragment.this.showEmptyState(true);
                        }
                        CircleFragment.this.showEmptyState(((ArrayList) dbCache).size() <= 0);
                    } else {
                        CircleFragment.this.listView.loadMoreComplete();
                    }
                } else {
                    // Only a fresh first page of the home feed wipes the whole circle table, so
                    // the home cache mirrors the newest page. If the delete throws, the error is
                    // ignored and the old rows remain.
                    if (CircleFragment.this.pageIndex == 0 && CircleFragment.this.isHome) {
                        CircleDatabase cd = CircleDbManager.getInstance().database;
                        SQLiteDatabase db = cd.getWritableDatabase();
                        try {
                            db.delete("circle", null, null);
                        } catch (Exception e) {
                        }
                    }
                    // Each post is compared with its cached row by CircleBean.equals and written
                    // only when they differ. Under the equals contract, a null lookup also counts
                    // as different.
                    for (int i = 0; i < newData.size(); i++) {
                        CircleBean query = CircleDbManager.getInstance().queryCircle(String.valueOf(newData.get(i).id));
                        if (!newData.get(i).equals(query)) {
                            // cache the changed circle, replacing any older row with the same sid
                            CircleBean bean = newData.get(i);
                            CircleDatabase database = CircleDbManager.getInstance().database;
                            // Pictures are stored as a JSON array of their url strings. Comments
                            // and likes are serialised by the database's own JSON helpers.
                            JSONArray pictureArray = new JSONArray();
                            List<CirclePicture> pictures = bean.pictures;
                            for (int j = 0; j < pictures.size(); j++) {
                                pictureArray.put(bean.pictures.get(j).url);
                            }
                            try {
                                SQLiteDatabase db = database.getWritableDatabase();
                                ContentValues values = new ContentValues();
                                values.put("sid", Long.valueOf(bean.id));
                                values.put("creat_time", Long.valueOf(bean.createTime));
                                values.put("content", bean.content);
                                values.put("usertype", Integer.valueOf(bean.userType));
                                values.put("userid", bean.userId);
                                values.put("comments", database.commentsToJson(bean));
                                values.put("likes", database.likesToJson(bean));
                                values.put("pictures", pictureArray.toString());
                                db.insertWithOnConflict("circle", null, values, 5);
                            } catch (Exception e) {
                            }
                        }
                    }
                    CircleFragment.this.showEmptyState(false);
                    if (CircleFragment.this.pageIndex == 0) {
                        // The first page is displayed from the cache read back with a limit equal
                        // to the page size, not from newData directly. The list therefore shows
                        // what the table holds after the writes above.
                        List<CircleBean> dbCache = CircleDbManager.getInstance().queryCircles(CircleFragment.this.isHome, CircleFragment.this.userId, null, 0, newData.size());
                        CircleFragment.this.circleAdapter.setItems(dbCache);
                    } else if (CircleFragment.this.pageIndex > 0) {
                        // Later pages are appended to the adapter's items and announced as an
                        // inserted range instead of a full reset.
                        int positionStart = CircleFragment.this.circleAdapter.getItemCount() + 1;
                        CircleAdapter curAdapter = CircleFragment.this.circleAdapter;
                       if (curAdapter == null) {
                            throw null;
                        }
                        curAdapter.items.addAll(newData);
                        curAdapter.notifyItemRangeInserted(positionStart, newData.size());
                    }
                }
                // Both indicators are cleared after every emission, whichever branch ran.
                CircleFragment.this.listView.refreshComplete();
               if (CircleFragment.this.swipeRefresh.isRefreshing()) {
                    CircleFragment.this.swipeRefresh.setRefreshing(false);
                }
            }
        });

    }



    public final void showEmptyState(boolean isEmpty) {
        // isAdded guards the getResources and getString calls, which need the fragment to be
        // attached to its host.
        if (CircleFragment.this.isAdded()) {
            if (isEmpty) {
                this.errorLayout.setVisibility(View.VISIBLE);
                this.listView.setVisibility(View.GONE);
                errorImage.setImageDrawable(getResources().getDrawable(R.drawable.transfer_device_list_empty));
                this.emptyText.setText(getString(R.string.has_no_circle));
            } else {
                this.listView.setVisibility(View.VISIBLE);
                this.errorLayout.setVisibility(View.GONE);
            }
        }
    }

    public ImageView errorImage;

    /**
     * Does the same as refreshList from a static context. It reloads page 0 after 350 ms and sends
     * event 2 through CircleEventCenter straight away.
     */
    public static void refreshWithDelay(CircleFragment fragment) {
        fragment.swipeRefresh.postDelayed(() -> {
            fragment.reloadFromStart();
        }, 350L);
        CircleEventCenter.getInstance().sendEvent(2);
    }

    /**
     * Used by the network listener to fetch the emoji list again once connectivity returns.
     */
    public static void loadEmojis(CircleFragment fragment) {
        HttpRequester.get("https://api.sharing.example/fcir/emojis", new EmojiCallback(fragment));
    }

    @Override
    public void initEventBusListener() {
        super.initEventBusListener();
        mEventBusListener = new CircleEventListener() {


            @Override


            public void onLocaleChanged() {
                // Re-applies the localized strings and picks the right-to-left send icon for
                // Persian and Arabic. It then rebuilds the adapter and model binding through
                // initData and reloads the feed.
                CircleFragment.this.photoText.setText(R.string.localfile_imagefolder);
                CircleFragment.this.commentEdit.setText(R.string.hint_comment);
                String language = CircleFragment.this.getResources().getConfiguration().locale.getLanguage().trim();
                if (language.equals("fa") || language.equals("ar")) {
                    sendButton.setImageResource(R.drawable.selector_send_rtl);
                }
                CircleFragment.this.initData();
                CircleFragment.refreshWithDelay(CircleFragment.this);
            }

            @Override
            public void onNetworkChanged(Intent curAdapter) {
                // Only connectivity broadcasts are handled. Regaining a network refetches emojis
                // while the fragment is resumed, and losing it stops a running pull spinner.
                if ("android.net.conn.CONNECTIVITY_CHANGE".equals(curAdapter.getAction())) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        if (CircleFragment.this.isResumed()) {
                            CircleFragment.loadEmojis(CircleFragment.this);
                        }
                    } else if (CircleFragment.this.swipeRefresh.isRefreshing()) {
                        CircleFragment.this.swipeRefresh.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onRefreshRequested(int position) {
                // Only a position value of 1 triggers a reload; other values are ignored.
                if (position == 1) {
                    CircleFragment.refreshWithDelay(CircleFragment.this);
                }
            }

            @Override

            public void onCircleUpdated(int position, Object object) {
                CircleFragment fragment = CircleFragment.this;
                // Only user feeds are patched in place. position must be a valid index into
                // circleAdapter.items, and the post there takes over the incoming comments and
                // likes lists by reference.
                if (!fragment.isHome && object != null && (object instanceof CircleBean)) {
                    CircleBean circleBean = (CircleBean) object;
                    CircleBean circleBean2 = fragment.circleAdapter.items.get(position);
                    circleBean2.comments = circleBean.comments;
                    circleBean2.likes = circleBean.likes;
                    CircleFragment.this.circleAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCommentAdded(long type, boolean isFirstPage, JSONObject animation) {
                // Passed straight to CircleAdapter.updateCircle with the circle id and the JSON
                // payload.
                CircleFragment.this.circleAdapter.updateCircle(type, animation);
            }

            @Override
            public void onCommentChanged(long letter, String curAdapter, boolean position) {
                CircleAdapter adapter2 = CircleFragment.this.circleAdapter;
                if (adapter2 == null) {
                    throw null;
                }
                CircleBean circleBean = new CircleBean();
                // Finds the post by id, and the last match wins. With no match, the edits land on
                // a fresh CircleBean that belongs to no list.
                for (CircleBean circleBean2 : adapter2.items) {
                    if (circleBean2.id == letter) {
                        circleBean = circleBean2;
                    }
                }
                // The new comment carries only the user id. Removal finds an existing entry only
                // if CircleComment.equals counts it equal to this partial object.
                CircleComment comment = new CircleComment();
                comment.userId = curAdapter;
                // true inserts the comment at the top of the list; false removes it.
                if (position) {
                    circleBean.comments.add(0, comment);
                } else {
                    circleBean.comments.remove(comment);
                }
                adapter2.notifyDataSetChanged();
                // The patched post is also saved through the adapter's cache manager, keeping the
                // cache in line with the screen.
                adapter2.cacheManager.save(circleBean);

            }

            @Override
            public void onLikeRemoved(long position, long adapter2) {
                CircleAdapter adapter = CircleFragment.this.circleAdapter;
                if (adapter == null) {
                    throw null;
                }

                CircleBean beans = new CircleBean();
                for (CircleBean item : adapter.items) {
                    if (item.id == position) {
                        beans = item;
                    }
                }
                // Walks backwards so that removing an index does not shift the entries still to be
                // checked. Every like whose userId equals the given id is removed.
                for (int index = beans.likes.size() - 1; index >= 0; index--) {
                    CircleLike like = beans.likes.get(index);
                    if (like.userId == adapter2) {
                        beans.likes.remove(index);
                    }
                }
                adapter.notifyDataSetChanged();
                adapter.cacheManager.save(beans);

            }


        };
    }

    public void reloadFromStart() {
        // Resets the scroll position and load-more state before asking for the first page, so the
        // observer replaces the list rather than appending to it.
        listView.scrollToPosition(0);
        listView.resetLoadingState();
        swipeRefresh.setRefreshing(true);
        pageIndex = 0;
        circleModel.loadCircles(new CircleQuery(isHome, userId, -1L, -1L, 20));
    }

    /**
     * Swipe-to-refresh handler. The reload runs after a 350 ms delay, while event 2 is sent to
     * other circle listeners immediately.
     */
    public final void refreshList() {
        swipeRefresh.postDelayed(this::reloadFromStart, 350L);
        CircleEventCenter.getInstance().sendEvent(2);
    }


    @Override
    public void initView() {
        super.initView();



        // Views are bound only when the fragment's view exists; otherwise every field here stays
        // null.
        View mainView = getView();
        if (mainView != null) {
            selectedPhotos = new ArrayList<>();
            this.swipeRefresh = mainView.findViewById(R.id.swipe);
            this.listView = mainView.findViewById(R.id.list_one);
            this.commentGrid = mainView.findViewById(R.id.comment_gridView);
            ViewStub mLoadingVs = mainView.findViewById(R.id.vs_loading);
            // Spins a full turn every 600 ms around its own centre and repeats without end. Type 1
            // is Animation.RELATIVE_TO_SELF and -1 is Animation.INFINITE.
            this.rotateAnimation = new RotateAnimation(0.0f, 360.0f, 1, 0.5f, 1, 0.5f);
            this.rotateAnimation.setDuration(600);
            this.rotateAnimation.setInterpolator(new LinearInterpolator());
            this.rotateAnimation.setRepeatCount(-1);
            this.errorLayout = mainView.findViewById(R.id.ll_error_refresh);
            errorImage = mainView.findViewById(R.id.img_err);
            this.emptyText = mainView.findViewById(R.id.empty_txt);
            this.commentBodyLayout = mainView.findViewById(R.id.editTextBodyLl);
            this.commentEdit = mainView.findViewById(R.id.circleEt);
            this.blackMask = mainView.findViewById(R.id.rl_black);
            this.sendButton = mainView.findViewById(R.id.sendIv);
            this.emptyView = mainView.findViewById(R.id.vb_no_web);
            // The release button and the app bar are looked up in the host activity's layout, not
            // in this fragment's, so they depend on the host providing those ids.
            this.releaseFab = getActivity().findViewById(R.id.fab_release);
            this.appBar = getActivity().findViewById(R.id.app_bar);
            this.pictureChoiceButton = mainView.findViewById(R.id.picture_choice);
            this.panelRecycler = mainView.findViewById(R.id.recycler_view);
            this.photoText = mainView.findViewById(R.id.tv_photo);
            this.panelLayout = mainView.findViewById(R.id.ll_photos);
            this.titleView = mainView.findViewById(R.id.title_view);
            this.titleView.setOnTitleViewListener(this);
            this.listView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Refreshing is driven by the SwipeRefreshLayout, so the list's own pull-to-refresh is
            // switched off.
            this.listView.setPullRefreshEnabled(false);
            // replace the list headers with a single 1px-high spacer
            XRecyclerView recyclerView = this.listView;
            recyclerView.headerViews.clear();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, 1);
            View header = new View(recyclerView.getContext());
            header.setLayoutParams(params);
            recyclerView.headerViews.put(0, header);
            // With no item animator, page inserts and notifyDataSetChanged redraw without
            // animation.
            this.listView.setItemAnimator(null);
            this.listView.addOnScrollListener(new ScrollListener(CircleFragment.this));
            swipeRefresh.setColorSchemeColors(ToastUtil.getColor(R.color.blue_text));
            swipeRefresh.setOnRefreshListener(this::refreshList);
            this.listView.setLoadingListener(new LoadMoreListener(CircleFragment.this));
            // Persian and Arabic locales get the mirrored send icon.
            String language = getResources().getConfiguration().locale.getLanguage().trim();
            if (language.equals("fa") || language.equals("ar")) {
                sendButton.setImageResource(R.drawable.selector_send_rtl);
            }
            new CircleDbHelper(AppContext.application);
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int spacing = getResources().getDisplayMetrics().densityDpi;
            int columns = screenWidth / spacing;


            this.commentGrid.setNumColumns(1);
            this.commentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping a thumbnail previews the whole selection, starting at the tapped
                    // index, with skip_code 1006 passed to the preview.
                    if (CircleFragment.this.selectedPhotos.size() > 0) {
                        PhotoPreviewIntent intent = new PhotoPreviewIntent(AppContext.currentActivity);
                        intent.putExtra("extra_current_item", position);
                        intent.putStringArrayListExtra("extra_photos", CircleFragment.this.selectedPhotos);
                        intent.putExtra("skip_code", 1006);
                        AppContext.currentActivity.startActivity(intent);
                        AppContext.currentActivity.overridePendingTransition(0, 0);
                    }
                }


            });
            // The grid's clear action empties the shared selection list.
            this.imageAdapter = new ImageGridAdapter(getContext(), true, new ImageGridAdapter.ClearListener() {
                @Override
                public void onClear() {
                    CircleFragment.this.selectedPhotos.clear();
                }


            });
            this.commentGrid.setAdapter(this.imageAdapter);
            // With horizontal orientation, the span count of 2 gives two rows that scroll
            // sideways.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            this.panelAdapter = new PanelImageAdapter(getContext(), new PanelImageAdapter.PhotoSelectListener() {

                @Override
                public void onPhotoSelected(int position) {
                    // Choosing a panel photo replaces the selection with that single path and
                    // refreshes the grid.
                    if (CircleFragment.this.photoPaths.size() > 0) {
                        CircleFragment.this.selectedPhotos.clear();
                        ArrayList<String> arrayList = CircleFragment.this.selectedPhotos;
                        arrayList.add(CircleFragment.this.photoPaths.get(position));
                        CircleFragment.this.imageAdapter.update(CircleFragment.this.selectedPhotos);

                    }
                }


            });
            this.panelRecycler.setLayoutManager(layoutManager);
            this.panelRecycler.setAdapter(this.panelAdapter);

            HttpRequester.get("https://api.sharing.example/fcir/emojis", new EmojiCallback(CircleFragment.this));
        }
    }
}
