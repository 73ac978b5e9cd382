/*
 * Fragment listing the five file categories and opening child fragments for them: all files, a sub
 * category chosen by index, or search results while searching. Category sizes come from a
 * FileViewModel filled on a background executor by SizeCalculateRunnable, and its LiveData pushes
 * five-entry lists into FileAdapter. A throttled RefreshHandler repeats that load, redraws the
 * list and applies any pending jump from LocationFileManager. Back presses, selection checks and
 * selection clearing are forwarded to the showing child, with search taken first, then all files,
 * then the sub list.
 */
package com.zenbezo.minishare.ui.activity.localfile.file;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.localfile.size.SizeCalculateRunnable;
import app.localfile.select.BackPressHandler;
import app.localfile.select.ClearSelectable;
import app.localfile.select.PagerSwitcher;
import app.localfile.select.SelectMediaChecker;
import app.popup.callback.DmSearchViewListener;
import app.ui.throttle.ThrottledHandler;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.localfile.comm.MediaFragment;
import com.zenbezo.minishare.ui.activity.localfile.file.all.AllFileFragment;
import com.zenbezo.minishare.ui.activity.localfile.file.search.SearchFileFragment;
import com.zenbezo.minishare.ui.activity.localfile.file.sub.SubFileFragment;
import com.zenbezo.minishare.ui.activity.localfile.locationfile.LocationFileManager;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.ui.view.searchview.DmSearchView;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;

/**
 * 本地文件Fragment
 */
public class FileFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, DmSearchViewListener, BackPressHandler, PagerSwitcher, SelectMediaChecker, ClearSelectable {
    /**
     * 刷新时间
     */
    private static final int REFRESH_DELAY = 500;

    /**
     * Each child stays null until first opened, and the all and sub children are set back to null
     * when hidden.
     */
    private AllFileFragment mAllFileFragment;
    private SubFileFragment mSubFileFragment;
    private SearchFileFragment mSearchFileFragment;

    private ListView mListView;
    private DmSearchView mSearchView;

    private FileViewModel mViewModel;
    private FileAdapter mAdapter;

    /**
     * Read from the ischat and type arguments; in chat mode they are forwarded to the children
     * together with isLocal false.
     */
    public boolean isChat;
    public int type;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_localfile_file;
    }

    @Override
    public void initRefreshHandler() {
        // Refreshes go through RefreshHandler, throttled to REFRESH_DELAY of 500 ms.
        this.mRefreshHandler = new RefreshHandler(this, REFRESH_DELAY);
    }

    @Override
    public void initView() {
        super.initView();
        View view = this.getView();
        // Nothing is wired when the fragment has no view yet.
        if (view == null) {
            return;
        }
        this.mSearchView = (DmSearchView) view.findViewById(R.id.searchview);
        this.mSearchView.setOnDmSearchViewListener(this);

        this.mListView = view.findViewById(R.id.listview);
        this.mListView.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            // Without arguments isChat stays false and type 0; type also falls back to 0 when its
            // key is absent.
            isChat = arguments.getBoolean("ischat");
            type = arguments.getInt("type", 0);
        }
        this.mAdapter = new FileAdapter(getActivity());
        this.mListView.setAdapter(this.mAdapter);

        FileViewModel fileViewModel = new ViewModelProvider(this).get(FileViewModel.class);
        this.mViewModel = fileViewModel;
        Objects.requireNonNull(fileViewModel);
        // The first size calculation starts here on a new single-thread executor, so the rows show
        // icons and titles before any sizes arrive.
        Executors.newSingleThreadExecutor().execute(new SizeCalculateRunnable(fileViewModel));
        fileViewModel.fileData.observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                List<String> fileDataList = (List<String>) o;
                // Lists of any size other than five are dropped, matching the check in
                // FileAdapter.
                if (fileDataList != null && fileDataList.size() == 5) {
                    mAdapter.setFileData(fileDataList);
                }
            }
        });
    }

    /**
     * 去往全部文件
     */
    private void gotoAllFile() {
        this.mAllFileFragment = new AllFileFragment();
        // Outside chat mode the child gets no arguments at all.
        if(isChat) {
            Bundle bundle = new Bundle();
            bundle.putInt("type",type);
            bundle.putBoolean("isLocal",false);
            bundle.putBoolean("ischat",true);
            mAllFileFragment.setArguments(bundle);
        }
        this.mAllFileFragment.setOnMediaFragmentListener(new MediaFragment.SelectBackListener() {

            @Override
            public void onBack() {
                // Going back from the child removes it and schedules a refresh.
                hideAllFragment();
            }
        });
        this.showFragment(R.id.layout_fragment, this.mAllFileFragment, 0);
    }
    /**
     * 去往子文件
     * @param num
     */
    private void gotoSubFile(int num) {
        this.mSubFileFragment = new SubFileFragment();
        Bundle bundle = new Bundle();
        // The index is the clicked row position, 1 to 4 from onItemClick or 1 to 3 from
        // onLocationFile.
        bundle.putInt(SubFileFragment.ARG_SUBFILE_INDEX, num);
        if(isChat) {
            bundle.putInt("type",type);
            bundle.putBoolean("isLocal",false);
            bundle.putBoolean("ischat",true);
        }
        this.mSubFileFragment.setArguments(bundle);
        this.mSubFileFragment.setOnMediaFragmentListener(new MediaFragment.SelectBackListener() {

            @Override
            public void onBack() {
                hideSubFragment();
            }
        });
        this.showFragment(R.id.layout_fragment, this.mSubFileFragment, 0);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Becoming visible again triggers a refresh.
            refresh();
        }
    }

    @Override
    public void onResume() {
        // Flags a refresh before the base class resumes.
        this.mNeedRefresh = true;
        super.onResume();
    }

    @Override
    public boolean onBackPressed() {
        // An active search is cancelled first; while a child is showing, back is always consumed,
        // handled by the child if it can, otherwise by removing the child.
        if (this.mSearchView != null && this.mSearchView.isOnSearchMode()) {
            this.mSearchView.cancel();
            this.refresh();
            return true;
        }
        if (this.isFragmentShow(this.mAllFileFragment)) {
            if (!this.mAllFileFragment.onBackPressed()) {
                this.hideAllFragment();
                return true;
            }
            return true;
        }
        if (this.isFragmentShow(this.mSubFileFragment)) {
            if (!this.mSubFileFragment.onBackPressed()) {
                this.hideSubFragment();
                return true;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean hasSelectMedia() {
        // Only the first showing child, in search, all, sub order, is asked; with none showing the
        // answer is false.
        if (isFragmentShow(mSearchFileFragment)) {
            return mSearchFileFragment.hasSelectMedia();
        } else if (isFragmentShow(mAllFileFragment)) {
            return mAllFileFragment.hasSelectMedia();
        } else if (isFragmentShow(mSubFileFragment)) {
            return mSubFileFragment.hasSelectMedia();
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Row 0 opens all files, rows 1 to 4 open a sub list with that index, and any other
        // position does nothing.
        switch (i) {
            case 0:
                this.gotoAllFile();
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                this.gotoSubFile(i);
                break;
        }
    }

    @Override
    public void switchPager() {
        // Unlike clearSelectState, the search child is picked by whether it is showing, not by the
        // search view's mode.
        if (this.isFragmentShow(this.mSearchFileFragment)) {
            this.mSearchFileFragment.clearSelectState();
        } else if (this.isFragmentShow(this.mAllFileFragment)) {
            this.mAllFileFragment.clearSelectState();
        } else if (this.isFragmentShow(this.mSubFileFragment)) {
            this.mSubFileFragment.clearSelectState();
        }
    }

    @Override
    public void onStartInput() {
        // Each input session creates a fresh search fragment, which onSearch and onCancelSearch
        // then use, so onSearch relies on onStartInput having run first.
        this.mSearchFileFragment = new SearchFileFragment();
        this.showFragment(R.id.layout_fragment_search, this.mSearchFileFragment, 1);
    }

    @Override
    public void onCancelSearch() {
        this.removeFragment(this.mSearchFileFragment, 3);
    }

    @Override
    public void onSearch(String text) {
        this.mSearchFileFragment.doSearch(text);
    }


    @Override
    public void onAddon() {

    }

    @Override
    public boolean clearSelectState() {
        // Always returns false, even after a child has cleared its selection.
        if (this.mSearchView != null && this.mSearchView.isOnSearchMode()) {
            if (this.mSearchFileFragment != null) {
                this.mSearchFileFragment.clearSelectState();
            }
        } else if (this.isFragmentShow(this.mAllFileFragment)) {
            this.mAllFileFragment.clearSelectState();
        } else if (this.isFragmentShow(this.mSubFileFragment)) {
            this.mSubFileFragment.clearSelectState();
        }
        return false;
    }

    /**
     * 隐藏allFragment
     */
    private void hideAllFragment() {
        // The field is cleared after removal, and a refresh runs 300 ms later through the refresh
        // handler.
        this.removeFragment(mAllFileFragment, 2);
        this.mAllFileFragment = null;
        this.mRefreshHandler.postDelayed(new Runnable() {

            public void run() {
                FileFragment.this.refresh();
            }

        }, 300);
    }
    /**
     * 隐藏subFragment
     */
    private void hideSubFragment() {
        // Same steps as hideAllFragment, for the sub list.
        this.removeFragment(mSubFileFragment, 2);
        this.mSubFileFragment = null;
        this.mRefreshHandler.postDelayed(new Runnable() {

            public void run() {
                FileFragment.this.refresh();
            }

        }, 300);
    }

    /**
     * 加载文件数据
     */
    private void loadFileData() {
        FileViewModel viewModel = this.mViewModel;
        Objects.requireNonNull(viewModel);
        // Each reload uses its own new single-thread executor; results reach the adapter only
        // through the fileData observer set up in initData.
        Executors.newSingleThreadExecutor().execute(new SizeCalculateRunnable(viewModel));
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftBoard() {
        if (this.mSearchView != null) {
            this.mSearchView.hideSoftKeyboard();
        }
    }

    /**
     * 刷新处理
     */
    public static class RefreshHandler extends ThrottledHandler<FileFragment> {
        public FileFragment fragment;

        public RefreshHandler(FileFragment fileFragment, int interval) {
            super(fileFragment, interval);
        }

        @Override
        public void onThrottled() {
            // The fragment is fetched on every run and the refresh is skipped if it is null or
            // destroyed; otherwise sizes are reloaded, the list redrawn and any location jump
            // applied.
            this.fragment = this.get();
            FileFragment f = this.fragment;
            if (f == null || f.mIsDestroyed) {
                return;
            }
            this.fragment.loadFileData();
            this.fragment.mAdapter.notifyDataSetChanged();
            fragment.onLocationFile();
        }
    }

    /**
     * 定位到文件
     */
    public void onLocationFile() {
        LocationFileManager fileManager = LocationFileManager.INSTANCE;
        // Acts only while autoSelectAll is set: location type 3 opens all files and types 4, 5 and
        // 6 open sub indexes 1, 2 and 3, other types do nothing. It runs on every throttled
        // refresh and does not clear the flag itself.
        if (fileManager.autoSelectAll) {
            int locationType = fileManager.getLocationType();
            if (locationType == 3) {
                this.gotoAllFile();
            } else if (locationType == 4) {
                this.gotoSubFile(1);
            } else if (locationType == 5) {
                this.gotoSubFile(2);
            } else if (locationType == 6) {
                this.gotoSubFile(3);
            }
        }
    }
}
