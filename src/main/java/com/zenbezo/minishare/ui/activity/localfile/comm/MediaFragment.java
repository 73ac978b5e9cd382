/*
 * Base screen for local media lists: it loads items off the main thread, shows them in a ListView
 * or a GridView, and lets the user multi-select them to send, share, send remotely or delete.
 * Subclasses supply the adapter, the title, the empty view, the list-or-grid choice and the
 * blocking getMedia() load. RefreshHandler's onThrottled() starts a MediaLoadTask, which calls
 * getMedia() in the background and hands the result to the adapter, and then refreshUI() brings
 * the title, the select-all button, the empty view and the bottom bar in line with the selection.
 * Content and folder observers call refresh(), so outside changes reload the list. initView() must
 * run before initData(), because the adapter is attached to whichever view isList() picks.
 */
package com.zenbezo.minishare.ui.activity.localfile.comm;

import android.app.PendingIntent;
import android.content.IntentSender;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import app.prompt.RoleState;
import app.ui.throttle.ThrottledHandler;
import app.util.common.AppUtil;
import app.localfile.select.BackPressHandler;
import app.localfile.select.ClearSelectable;
import app.popup.callback.BottomActionListener;
import app.popup.callback.DmSearchViewListener;
import app.client.core.ui.view.select.SelectViewListener;
import app.screen.ScreenMetrics;
import app.file2.FileUtils2;
import app.usb.StorageVolumeInfo;
import app.usb.VolumeManager;
import app.text.StringUtils2;

import com.brivanix.transfer.api.DmPushMessage;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.setting.SettingManager;
import com.zenbezo.minishare.ui.activity.inbox.InboxActivity;
import com.zenbezo.minishare.ui.activity.localfile.LocalFileActivity;
import com.zenbezo.minishare.ui.activity.localfile.RemoteSenderFragment;
import com.zenbezo.minishare.ui.activity.localfile.audio.AudioFragment;
import com.zenbezo.minishare.ui.activity.localfile.image.folder.ImageFolderFragment;
import com.zenbezo.minishare.ui.activity.localfile.locationfile.AloneLocationActivity;
import com.zenbezo.minishare.ui.activity.localfile.video.VideoFragment;
import com.zenbezo.minishare.ui.base.adapter.multiselect.BaseMultiSelectAdapter;
import com.zenbezo.minishare.ui.dialog.normal.DmProgressDialog;
import com.zenbezo.minishare.ui.view.bottomview.BottomView;
import com.zenbezo.minishare.ui.view.emptyview.EmptyView;
import com.zenbezo.minishare.ui.view.searchview.DmSearchView;
import com.zenbezo.minishare.ui.view.selectview.SelectView;
import com.zenbezo.minishare.ui.view.stringsview.DmTextView;
import com.zenbezo.minishare.ui.view.titleview.TitleView;
import com.zenbezo.minishare.util.comm.VersionUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.RejectedExecutionException;

/**
 * 媒体文件列表页面基类
 */
public abstract class MediaFragment<T> extends RemoteSenderFragment
        implements SelectViewListener, DmSearchViewListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, BottomActionListener, BackPressHandler, ClearSelectable {

    /**
     * Read in parseArguments() with 1 as the default; mode 2 shows a back icon, uses its own
     * bottom bar layout and hides select-all when there are more than 9 items.
     */
    public static final String ARG_SELECT_MODE = "arg_select_mode"; // 选择模式

    private static final String TAG = MediaFragment.class.getSimpleName();

    public SelectView mSelectView; // 标题栏
    public TextView mTipTextView;
    private DmSearchView mSearchView; // 搜索框
    public GridView mGridView; // 网格视图
    public ListView mListView; // 列表视图
    public EmptyView mEmptyView; // 空视图
    public DmTextView mLoadingTextView;
    public BottomView mBottomView; // 底部工具栏
    /**
     * Created once in initData() from getAdapter() and always put in select mode; refreshUI() and
     * every click handler read the selection from it.
     */
    public BaseMultiSelectAdapter<T> mAdapter; // 列表适配器

    /**
     * Only the values 1 and 2 are branched on below; any other value skips the mode-specific
     * bottom bar actions and the select-all button update.
     */
    public int mSelectMode = 1; // 选择模式
    /**
     * Set to true by MediaLoadTask before loading, and set to false once the result is applied or
     * the fragment is found destroyed.
     */
    private boolean mIsLoading = true;
    /**
     * Kept so onDestroy() can unregister the observer from the content resolver.
     */
    private ContentObserver mUriObserver;
    /**
     * At most one folder watcher is held; observerFolder() stops the previous one before replacing
     * it.
     */
    private FileObserver mFileObserver;
    /**
     * Receives onSelectBack() when the title bar's back action is used.
     */
    private SelectBackListener mListener;

    // 是否需要延迟加载数据
    public boolean mNeedDelayLoadData = false;
    /**
     * Set when view creation happens on an unseen ViewPager page; setUserVisibleHint() consumes it
     * once to run the deferred load.
     */
    private boolean mRefreshWhenVisible = false;

    public void setOnMediaFragmentListener(SelectBackListener listener) {
        mListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_media;
    }

    /**
     * 指定Fragment标题栏文本内容
     *
     * @return 标题文本
     */
    public abstract String getSelectViewTitle();

    /**
     * 指定列表适配器
     *
     * @return 适配器
     */
    public abstract BaseMultiSelectAdapter<T> getAdapter();

    /**
     * 指定视图显示是列表模式还是网格模式
     *
     * @return true-列表模式，false-网格模式
     */
    public abstract boolean isList();

    @Override
    public void initRefreshHandler() {
        // The handler holds this fragment with a 500 ms delay; it is also the Handler that
        // delivers content observer callbacks and the delayed delete work.
        mRefreshHandler = new RefreshHandler<>(this, 500);
    }

    /**
     * 初始化空的View
     */
    public abstract void initEmptyView();

    /**
     * 加载数据
     *
     * @return 数据列表
     */
    public abstract ArrayList<T> getMedia();

    @Override
    @CallSuper
    public void parseArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mSelectMode = bundle.getInt(ARG_SELECT_MODE, 1);
        }
    }

    @Override
    public void initView() {
        super.initView();
        // ----- 标题栏 -----
        View contentView = getView();
        // Returns early with every view field still null.
        if (contentView == null) return;

        mSelectView = contentView.findViewById(R.id.selectview);
        mSelectView.setOnSelectViewListener(this);
        mSelectView.setVisibility(View.VISIBLE);
        mSelectView.setOnClickListener(this);

        // Mode 2 shows a back icon, and onSelectBack() forwards that action to mListener.
        if (mSelectMode == 2) {
            mSelectView.setLeftImageView(R.mipmap.ic_selectview_back);
        }
        // ----- 标题栏 -----
        // ----- 提示文本 -----
        mTipTextView = contentView.findViewById(R.id.textview_tip);
        // ----- 提示文本 -----
        // ----- 搜索框 -----
        mSearchView = contentView.findViewById(R.id.searchview);
        mSearchView.setOnDmSearchViewListener(this);
        // ----- 搜索框 -----
        // ----- 列表视图/网格视图 -----
        mGridView = contentView.findViewById(R.id.gridview);
        mListView = contentView.findViewById(R.id.listview);
        // Only the view chosen by isList() is made visible and wired to the click listeners; the
        // other keeps whatever state the layout gives it.
        getAbsListView().setVisibility(View.VISIBLE);
        getAbsListView().setOnItemClickListener(this);
        getAbsListView().setOnItemLongClickListener(this);
        // ----- 列表视图/网格视图 -----
        // ----- 空视图/bottom -----
        mEmptyView = contentView.findViewById(R.id.emptyview);
        mLoadingTextView = contentView.findViewById(R.id.textview_loading);
        mBottomView = contentView.findViewById(R.id.bottomview);
        mBottomView.setOnBottomViewListener(this);
        // ----- 空视图/bottom -----
    }

    @Override
    public void initData() {
        super.initData();

        mAdapter = getAdapter();
        if (mAdapter == null) {
            // A null adapter stops setup here, since every later method dereferences mAdapter.
            throw new IllegalArgumentException("Any class extends MediaFragment must return valid Adapter");
        }
        // Select mode is always on, so a tap toggles an item's selection in onItemClick() instead
        // of opening it.
        mAdapter.setIsSelectMode(true);

        getAbsListView().setAdapter(mAdapter);

        // These rely on earlier steps: the title comes from the subclass, and the bottom bar
        // layout depends on mSelectMode from parseArguments().
        initSelectView();
        initBottomView();
        initEmptyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loading text stays visible until MediaLoadTask.onPostExecute() hides it.
        mLoadingTextView.setVisibility(View.VISIBLE);
        // Both deferred branches clear mNeedRefresh and reschedule the load here, either on first
        // visibility or 300 ms later on mRefreshHandler.
        if (isInViewPagerLater()) { // 如果在ViewPager中，并且不是可见状态，则不加载数据，等到可见状态的时候再加载数据
            if (!getUserVisibleHint()) {
                mNeedRefresh = false;
                mRefreshWhenVisible = true;
            }
        } else if (mNeedDelayLoadData) { // 延迟加载数据
            mNeedRefresh = false;

            mRefreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            }, 300);
        }
    }

    // 是否是Activity中装载到ViewPager后的Fragment，如本地音频、视频、图片公开文件夹
    private boolean isInViewPagerLater() {
        // True only for the image folder, video and audio pages when the host is
        // LocalFileActivity.
        return getActivity() instanceof LocalFileActivity
                && (this instanceof ImageFolderFragment || this instanceof VideoFragment || this instanceof AudioFragment);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 在ViewPager中，等到该页面可见时再加载数据
        if (mRefreshWhenVisible) {
            refresh();
            mRefreshWhenVisible = false;
        }
    }

    /**
     * 初始化标题栏文本
     */
    public void initSelectView() {
        mSelectView.setTitle(getSelectViewTitle());
    }

    /**
     * 初始化Bottom栏按钮布局类型
     */
    public void initBottomView() {

        // In mode 1 the middle action depends on the role: receivers get 1, remote users get 7
        // (routed to remote send in onBottomAction), and everyone else gets left action 1 plus 2
        // or 3 depending on isShareMode(). Right action 4 always clears the selection.
        if (mSelectMode == 1) {
            if (RoleState.getInstance().isReceiver()) {
                mBottomView.setMiddleAction(1);
            } else if (RoleState.getInstance().isRemote()) {
                mBottomView.setMiddleAction(7);
            } else {
                mBottomView.setLeftAction(1);
                mBottomView.setMiddleAction(isShareMode() ? 2 : 3);
            }
            mBottomView.setRightAction(4);
        } else if (mSelectMode == 2) {
            // Mode 2 uses a fixed layout of left 0, middle 6 and right 4.
            mBottomView.setLeftAction(0);
            mBottomView.setMiddleAction(6);
            mBottomView.setRightAction(4);
        }
    }

    /**
     * 当列表中的文件为空时，显示空的View
     */
    public void onShowEmptyView() {
        if (mEmptyView != null) mEmptyView.setVisibility(View.VISIBLE);
    }

    /**
     * 当列表中的文件不为空后，隐藏空的View
     */
    public void onHideEmptyView() {
        if (mEmptyView != null) mEmptyView.setVisibility(View.GONE);
    }

    /**
     * 注册uri变化监听事件
     *
     * @param uri 监听变化的uri
     */
    public void registerContentObserver(Uri uri) {
        // onChange is delivered through mRefreshHandler; because notifyForDescendants is false,
        // only changes reported for exactly this URI trigger a reload.
        mUriObserver = new ContentObserver(mRefreshHandler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                refresh();
            }
        };
        // With no activity the observer is still stored but never registered.
        if (getActivity() != null) {
            getActivity().getContentResolver().registerContentObserver(uri, false, mUriObserver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // mAdapter is non-null here because initData() throws when getAdapter() returns null.
        mAdapter.destroy();
        if (mUriObserver != null) {
            if (getActivity() != null) {
                getActivity().getContentResolver().unregisterContentObserver(mUriObserver);
            }
            mUriObserver = null;
        }
        unObserverFile();
    }

    // 以防SdCard下文件在外部删除/添加/移动时，实时刷新页面
    public void observerFolder(final String path) {
        // Stops any earlier watcher first, so only one folder is watched at a time; FileObserver
        // is not recursive and sees only direct children of path.
        unObserverFile();
        // 监听修改、属性、写入关闭、移动、创建和删除事件
        mFileObserver = new FileObserver(path, 4046) {
            @Override
            public void onEvent(int event, String name) {
                // Events with no child name are dropped before any refresh; onEvent runs on
                // FileObserver's background thread, not the main thread.
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                // Masking with ALL_EVENTS strips extra flag bits so the equality tests below match
                // the plain event codes.
                final int action = event & FileObserver.ALL_EVENTS;
                refresh();
                if (action == FileObserver.DELETE
                        || action == FileObserver.MOVED_FROM
                        || action == FileObserver.DELETE_SELF) {
                    // Builds the child's full path, for example "/sdcard/DCIM" + "/" + "a.jpg"
                    // gives "/sdcard/DCIM/a.jpg", and passes it to the deleteThumbCache() hook.
                    deleteThumbCache(new File(StringUtils2.appendAll(new StringBuilder().append(path), File.separator, name)));
                }
            }
        };
        mFileObserver.startWatching();
    }

    // 取消监听sd卡目录
    private void unObserverFile() {
        if (mFileObserver != null) {
            mFileObserver.stopWatching();
            mFileObserver = null;
        }
    }

    /**
     * Returns the image views of selected rows that are currently on screen. For example, with
     * visible positions 10 to 15 and selected positions 3 and 12, only position 12 is used, as
     * child index 12 - 10 = 2. A resId of 0 or less gives an empty list. A null result from
     * findViewById is still added, and doSendAnimation() skips it.
     */
    public ArrayList<ImageView> getAnimImageViewList(int resId) {
        ArrayList<ImageView> list = new ArrayList<>();
        if (resId <= 0) {
            return list;
        }
        AbsListView absListView = getAbsListView();
        int firstVisiblePosition = absListView.getFirstVisiblePosition();
        int lastVisiblePosition = absListView.getLastVisiblePosition();
        for (Integer position : mAdapter.getSelectPositionList()) {
            if (firstVisiblePosition <= position && position <= lastVisiblePosition) {
                View view = absListView.getChildAt(position - firstVisiblePosition);
                if (view != null) {
                    ImageView imageView = view.findViewById(resId);
                    list.add(imageView);
                }
            }
        }
        return list;
    }

    /**
     * Copies the view's drawing into a bitmap and lays an ImageView proxy over the decor view at
     * the same window position. The proxy spins and moves toward the title bar, then shrinks to
     * nothing and is removed. The real list item is never moved.
     */
    private void doSendAnimation(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Bitmap bitmap = null;
        imageView.clearFocus();
        imageView.setPressed(false);
        // Saves the view's caching flag and cache background colour, then forces caching with a
        // transparent background; a cache built with a non-zero colour is destroyed first so it is
        // rebuilt.
        boolean willNotCache = imageView.willNotCacheDrawing();
        imageView.setWillNotCacheDrawing(false);
        int color = imageView.getDrawingCacheBackgroundColor();
        imageView.setDrawingCacheBackgroundColor(0);
        if (color != 0) {
            imageView.destroyDrawingCache();
        }
        imageView.buildDrawingCache();
        Bitmap cacheBitmap = imageView.getDrawingCache();
        if (cacheBitmap != null) {
            // The bitmap is copied because the drawing cache is destroyed on the next line.
            bitmap = Bitmap.createBitmap(cacheBitmap);
            imageView.destroyDrawingCache();
            imageView.setWillNotCacheDrawing(willNotCache);
            imageView.setDrawingCacheBackgroundColor(color);
        }
        if (bitmap == null) {
            return;
        }
        final ImageView imageViewProxy = new ImageView(this.getActivity());
        imageViewProxy.setImageBitmap(bitmap);

        int[] arr = new int[2];
        imageView.getLocationInWindow(arr);

        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = imageView.getWidth();
        layoutParams.height = imageView.getHeight();
        layoutParams.leftMargin = arr[0]; //设置动画开始的X坐标
        layoutParams.topMargin = arr[1]; //设置动画开始的Y坐标
        if (getActivity() != null) {
            final ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView();
            // Shrinks around the centre over 400 ms; fillAfter keeps the proxy shrunk until
            // onAnimationEnd removes it.
            final ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(400);
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imageViewProxy.clearAnimation();
                    decorView.removeView(imageViewProxy);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // 动画结束位置
            int shareWidth = TitleView.getHeightInPx() + ScreenMetrics.dpToPx(18.0f);
            // The target X puts the image centre at the title bar height plus 18 dp. For example,
            // with a 144 px title bar, 54 px for 18 dp and a 200 px wide image, fromX = 198 - 100
            // = 98. Integer division drops half a pixel for odd widths.
            final float fromX = shareWidth - (imageView.getWidth() / 2);
            // The translation is relative to the start point: with arr[0] = 300 and fromX = 98,
            // toX = -202. toY lifts the top edge to the visible top of the screen.
            int toX = -arr[0] + (int) fromX;
            int toY = -arr[1] + ScreenMetrics.getInstance().visibleTop;

            Animation animation = new TranslateAnimation(0, toX, 0, toY);
            TranslateAnimation translateAnimation = (TranslateAnimation) animation;
            translateAnimation.setInterpolator(new AccelerateInterpolator());

            RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new AccelerateInterpolator());
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(rotateAnimation);
            animationSet.addAnimation(animation);
            // The set's duration applies to both children, so the spin and the move run together
            // for 500 ms.
            animationSet.setDuration(500);
            animationSet.setFillAfter(true);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // fillAfter only moves the drawing, so the proxy's layout is moved to the end
                    // point before the shrink starts; otherwise the shrink would run back at the
                    // starting position.
                    layoutParams.leftMargin = (int) (fromX);
                    layoutParams.topMargin = ScreenMetrics.getInstance().visibleTop;
                    imageViewProxy.setLayoutParams(layoutParams);
                    imageViewProxy.startAnimation(scaleAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // The proxy is added to the decor view so it can move across the whole window outside
            // the list's bounds.
            decorView.addView(imageViewProxy, layoutParams);
            imageViewProxy.startAnimation(animationSet);

        }
    }

    /**
     * 选中一项，刷新Bottom中选中的数量
     */
    public synchronized void refreshUI() {
        // The title is read from the subclass again on every call.
        mSelectView.setTitle(getSelectViewTitle());
        if (mAdapter.hasSelectedAll()) {
            mSelectView.selectAll();
        } else {
            mSelectView.disSelectAll();
        }

        // 选择全部按钮状态
        if (mSelectMode == 1) {
            mSelectView.showSelectButton(!mAdapter.isEmpty());
        } else if (mSelectMode == 2) {
            // In mode 2 the select-all button appears only for 1 to 9 items.
            mSelectView.showSelectButton(!mAdapter.isEmpty() && mAdapter.getCount() <= 9);
        }

        // 控制空视图的显示隐藏
        if (mAdapter.isEmpty()) {
            onShowEmptyView();
        } else {
            onHideEmptyView();
        }

        // 已选文件数量文本
        int count = mAdapter.getSelectNum();
        mBottomView.setNum(count);

        // 底部选项框显示隐藏
        if (count > 0) {
            showBottomView();
        } else {
            hideBottomView();
        }
    }

    /**
     * 加载数据并显示view
     */
    public static class MediaLoadTask extends AsyncTask<Void, Void, ArrayList<?>> {

        /**
         * A weak reference, so a pending load does not keep a closed fragment alive.
         */
        public WeakReference<MediaFragment> fragmentRef;

        public MediaLoadTask(MediaFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onPreExecute() {
            MediaFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.mIsLoading = true;
                // The loading text replaces the empty view only when nothing is shown yet; a
                // reload over an existing list keeps the old items on screen until the new data
                // arrives.
                if (fragment.mAdapter.isEmpty()) {
                    fragment.mLoadingTextView.setVisibility(View.VISIBLE);
                    fragment.onHideEmptyView();
                }
            }
        }

        @Override
        public ArrayList<?> doInBackground(Void... params) {
            MediaFragment fragment = fragmentRef.get();
            // getMedia() runs on the AsyncTask worker thread; null is returned when the fragment
            // has already been collected.
            return fragment != null ? fragment.getMedia() : null;
        }

        @Override
        public void onPostExecute(ArrayList<?> media) {
            MediaFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // A fragment destroyed during the load leaves the adapter and views untouched.
                if (fragmentRef.get() == null || fragmentRef.get().mIsDestroyed) {
                    fragment.mIsLoading = false;
                    return;
                }
                fragment.mLoadingTextView.setVisibility(View.GONE);
                fragment.mAdapter.setData(media);
                fragment.refreshUI();
                fragment.mIsLoading = false;
            }
        }
    }

    /**
     * Each onThrottled() call starts a fresh MediaLoadTask for the held fragment.
     */
    public static class RefreshHandler<T> extends ThrottledHandler<MediaFragment> {

        /**
         * Overwritten with the current fragment on every onThrottled() call.
         */
        public MediaFragment fragment;

        public RefreshHandler(MediaFragment mediaFragment, int delayMillis) {
            super(mediaFragment, delayMillis);
        }

        @Override
        public void onThrottled() {
            // get() gives the fragment held by the throttled handler, or null once it is gone; a
            // destroyed fragment is skipped so no load task outlives the page.
            this.fragment = get();
            if (fragment == null || fragment.mIsDestroyed) {
                return;
            }
            try {
                // When the AsyncTask executor rejects the task, the trace is printed and this
                // refresh is dropped.
                new MediaLoadTask(fragment).execute();
            } catch (RejectedExecutionException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The long click is consumed with no action.
        return true;
    }

    @Override
    public void onStartInput() {

    }

    @Override
    public void onSearch(String str) {

    }

    @Override
    public void onCancelSearch() {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A tap toggles that position's selection, and refreshUI() then updates the title state,
        // the count and the bottom bar.
        mAdapter.switchItem(position);
        refreshUI();
    }

    @Override
    public void onSelectAll() {
        mAdapter.selectAll();
        // Updates the count and shows the bar directly instead of going through refreshUI().
        mBottomView.setNum(mAdapter.getSelectNum());
        showBottomView();
    }

    @Override
    public void onDisSelectAll() {
        mAdapter.disSelectAll();
        hideBottomView();
    }

    @Override
    public void onAddon() {

    }

    @Override
    public void onSwitchState(boolean b) {

    }

    // 底部操作栏点击事件处理
    @Override
    public void onBottomAction(int action) {
        // Action 4 clears the selection; action 7 sends the selected items remotely; all other
        // actions are not handled here.
        if (action == 4) {
            mAdapter.disSelectAll();
            refreshUI();
        } else if (action == 7) {
            @SuppressWarnings("unchecked")
            ArrayList<T> list = mAdapter.getSelectItems();
            // An empty selection sends nothing.
            if (list == null || list.size() == 0) return;
            bottomRemoteSendMedia((ArrayList) list);
        }
    }

    /**
     * 底部发送功能
     *
     * @param pushList     数据列表
     * @param isCalculated 大小计算状态
     * @param views        图片views的集合，用于发送动画展示
     */
    public void bottomSendMedia(ArrayList<DmPushMessage> pushList, boolean isCalculated, final ArrayList<ImageView> views) {
        // In LocalFileActivity, a sender with fromType 1 sends and closes; any other sender stores
        // the messages and opens the radar screen. A connected user first picks a recipient, and
        // on success the selection is cleared and each view gets the fly-away animation. Inbox and
        // location hosts close the activity instead. Any other host does nothing.
        if (getActivity() instanceof LocalFileActivity) {
            LocalFileActivity activity = (LocalFileActivity) getActivity();
            if (RoleState.getInstance().isSender()) {
                if (activity.fromType == 1) {
                    sendAndFinishActivity(pushList, isCalculated);
                } else {
                    setPushMessage(pushList, isCalculated);
                    gotoRadarActivity();
                }
            } else if (RoleState.getInstance().isConnected()) {
                selectUserAndSend(pushList, isCalculated, false, new SenderFragment.SendCallback() {
                    @Override
                    public void onSuccess() {
                        clearSelectState();
                        // views must be non-null, since it is iterated directly.
                        for (ImageView imageView : views) {
                            doSendAnimation(imageView);
                        }
                    }
                });
            }
        } else if (getActivity() instanceof InboxActivity || getActivity() instanceof AloneLocationActivity) {
            if (RoleState.getInstance().isSender()) {
                sendAndFinishActivity(pushList, isCalculated);
            } else if (RoleState.getInstance().isConnected()) {
                selectUserAndSend(pushList, isCalculated, false, new SenderFragment.SendCallback() {
                    @Override
                    public void onSuccess() {
                        getActivity().finish();
                    }
                });
            }
        }
    }

    /**
     * 底部分享功能
     *
     * @param type         数据类型
     * @param action       分享类型
     * @param total        大小
     * @param message      要分享的消息内容
     * @param pushList     要发送的数据列表
     * @param isCalculated size状态
     */
    public void bottomShareMedia(int type, int action, long total, String message, ArrayList<DmPushMessage> pushList, boolean isCalculated) {
        shareMedia(type, action, total, message, pushList, isCalculated);
    }

    /**
     * Deletes the data source's files after two gates: any file on a recognised volume whose uuid
     * differs from the saved authorised one leads to an authorisation prompt instead; otherwise
     * the user confirms in a delete dialog. Files whose volume is not found never require
     * authorisation.
     */
    public void bottomDeleteMedia(final MediaDataSource dataSource) {
        ArrayList<File> list = dataSource.getFiles();
        HashMap<String, String> mimeTypes = FileUtils2.mimeTypes;
        boolean isNeedAuth = false;
        try {
            // 检查待删除文件是否位于未授权的存储卷上
            String sdcardUUID = SettingManager.INSTANCE.preferences.getString("pref_key_auth_sdcard_uuid", "");
            String sdcardPath;
            for (File file : list) {
                sdcardPath = file.getAbsolutePath();
                StorageVolumeInfo info = VolumeManager.getInstance().findVolume(sdcardPath);
                if (info != null && !info.uuid.equals(sdcardUUID)) {
                    isNeedAuth = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }

        if (isNeedAuth) {
            tipAuthSdcard();
        } else {
            AppUtil.showDeleteDialog(getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final DmProgressDialog dialog = AppUtil.showProgressDialog(getActivity(),
                            R.string.comm_deleting, false);
                    // The deletion runs 300 ms later on mRefreshHandler while the progress dialog
                    // is showing.
                    mRefreshHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LinkedList<Uri> deleteUris = new LinkedList<>();
                            for (File file : dataSource.getFiles()) {
                                // On Android 11 and later, mp3, image and video files are
                                // collected as MediaStore URIs for one system delete request;
                                // every other file is removed from the data source and deleted
                                // directly. A media file without a URI is skipped.
                                if (VersionUtil.isAtLeastAndroid11() && (FileUtils2.isMp3File(file) || FileUtils2.isImageFile(file) || FileUtils2.isVideoFile(file))) {
                                    Uri uri = FileUtils2.getMediaUri(file, getContext());
                                    if (uri != null) {
                                        deleteUris.add(uri);
                                    }
                                } else {
                                    dataSource.removeFile(file);
                                    FileUtils2.deleteFile(file, true);
                                }
                            }
                            if (deleteUris.size() > 0) {
                                PendingIntent intent = null;
                                if (VersionUtil.isAtLeastAndroid11()) {
                                    // The system asks the user to confirm; the result goes to the
                                    // host activity's onActivityResult, not to this fragment.
                                    intent = MediaStore.createDeleteRequest(getActivity().getContentResolver(), deleteUris);
                                }
                                try {
                                    getActivity().startIntentSenderForResult(intent.getIntentSender(), 2021, null, 0, 0, 0);
                                } catch (IntentSender.SendIntentException e) {

                                }
                            }
                            // The bar is hidden and the selection cleared whether or not a system
                            // request was started; the progress dialog closes 500 ms after the
                            // reload is requested.
                            mBottomView.hide();
                            mAdapter.disSelectAll();
                            refresh();
                            if (mRefreshHandler != null) {
                                mRefreshHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                    }
                                }, 500);
                            }
                        }
                    }, 300);
                }
            });
        }
    }

    // 隐藏底部操作栏
    private void hideBottomView() {
        // Removes the bottom padding; the grid also gets a 6 dp bottom margin.
        mBottomView.hide();
        getAbsListView().setPadding(0, 0, 0, 0);
        if (!isList()) {
            setGridViewMarginBottom(6);
        }
    }

    /**
     * Applies a 6 dp margin on the left, top and right plus the given bottom margin, so bottomDp 6
     * gives 6 dp on all sides. The list's layout params must be LinearLayout params because of the
     * cast.
     */
    private void setGridViewMarginBottom(int bottomDp) {
        int topDp2px = ScreenMetrics.dpToPx(6);
        int bottomDp2px = ScreenMetrics.dpToPx(bottomDp);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getAbsListView().getLayoutParams();
        layoutParams.setMargins(topDp2px, topDp2px, topDp2px, bottomDp2px);
        getAbsListView().setLayoutParams(layoutParams);
    }

    /**
     * Does nothing in this class; the folder observer calls it with the full path of a deleted or
     * moved-out child.
     */
    public void deleteThumbCache(File file) {
    }

    // 显示底部操作栏
    private void showBottomView() {
        // new Handler() binds to the calling thread's looper.
        mBottomView.show();
        // 300毫秒后，若底部栏仍可见，再调整gridView/listView的底部边距
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the bar was hidden again within those 300 ms, the layout is left as it is.
                if (mBottomView.getVisibility() == View.VISIBLE) {
                    getAbsListView().setPadding(0, 0, 0, BottomView.getHeightInPx());
                    if (!isList()) {
                        setGridViewMarginBottom(0);
                    }
                }
            }
        }, 300);
    }

    @Override
    public boolean onBackPressed() {
        // The back press is consumed only when there was a selection to clear.
        return clearSelectState();
    }

    @Override
    public boolean clearSelectState() {
        // Returns true only when at least one item was deselected.
        if (mAdapter != null && mAdapter.getSelectNum() > 0) {
            mAdapter.disSelectAll();
            refreshUI();
            return true;
        }
        return false;
    }

    public AbsListView getAbsListView() {
        // Both views exist in the layout; isList() decides which one every list operation in this
        // class uses.
        return isList() ? mListView : mGridView;
    }

    @Override
    public void onSelectBack() {
        if (mListener != null) {
            mListener.onBack();
        }
    }

    public interface SelectBackListener {
        void onBack();
    }

    /**
     * getFiles() lists the files to delete, and removeFile() is called for each file deleted
     * directly rather than through a MediaStore request.
     */
    public interface MediaDataSource {

        ArrayList<File> getFiles();

        void removeFile(File file);
    }
}
