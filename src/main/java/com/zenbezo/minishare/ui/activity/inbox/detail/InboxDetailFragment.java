/*
 * Shows a multi-select file list for one of three sources, chosen from the fragment arguments: one
 * inbox category, one folder inside it, or a fixed list of paths. initData turns the arguments
 * into flags, getMedia uses the same flags to pick where files come from, and onViewCreated starts
 * observing the matching folder. Tapping a non-empty folder opens a nested InboxDetailFragment,
 * and tapping an image opens a shared PreviewFragment through InboxActivity. Back presses close
 * the preview first, then nested folders. Selection changes made in the preview go to the adapter,
 * and on return the list is scrolled back to the last previewed image.
 */
package com.zenbezo.minishare.ui.activity.inbox.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.comm.preview.PreviewFragment;
import com.zenbezo.minishare.ui.activity.inbox.InboxActivity;
import com.zenbezo.minishare.ui.activity.localfile.comm.MediaFileFragment;
import com.zenbezo.minishare.ui.activity.localfile.comm.MediaFragment;
import com.zenbezo.minishare.ui.activity.localfile.comm.SpecialSwitchAdapter;
import com.zenbezo.minishare.ui.base.adapter.multiselect.BaseMultiSelectAdapter;
import com.zenbezo.minishare.ui.view.selectview.SelectView;
import com.zenbezo.minishare.ui.view.titleview.TitleView;
import com.zenbezo.minishare.util.comm.VersionUtil;

import app.util.common.AppUtil;
import image.cache.ImageCaches;
import app.preview.PreviewPresenter;
import app.file2.FileModifiedComparator;
import app.file2.FileUtils2;
import app.screen.ScreenMetrics;

import java.io.File;
import java.util.ArrayList;

public class InboxDetailFragment extends MediaFileFragment<File> {

    /**
     * Category index from the arguments; -1 when absent, which selects the default grey apk icon
     * in initEmptyView.
     */
    private int mInboxIndex;
    private String mFolderPath;
    private ArrayList<String> mPathList;
    private boolean mHasFolderPath;
    private boolean mHasPathList;
    /**
     * Child fragment for a tapped sub-folder; it is null while no sub-folder is open, and
     * hideFolderFragment sets it back to null.
     */
    private InboxDetailFragment mFolderFragment;
    private final String FRAGMENT_TAG_PREVIEW = PreviewFragment.class.getSimpleName();
    private PreviewFragment mPreviewFragment;
    /**
     * Set each time getMedia reloads files and cleared once the preview has been told, so the
     * preview reloads its images only after the list data changed.
     */
    private boolean mNeedRefreshPreview;
    /**
     * Set when a selection is toggled inside the preview, so hiding the preview triggers a full
     * refresh instead of only a scroll.
     */
    private boolean mNeedRefreshAfterPreview;
    private boolean mNeedReselection;
    /**
     * Adapter position of the image shown when the preview was closed; reSelection scrolls to it.
     */
    private int mCurrentPosition;
    /**
     * Whole number of list rows that fit on screen, used by reSelection to test visibility.
     */
    private int mItemCountInScreen;

    @Override
    public void initData() {
        Bundle argument = getArguments();
        if(argument != null) {
            // With no arguments, mFolderPath stays null and mPathList stays null, and both flags
            // below come out false, so the category source is used.
            mInboxIndex = argument.getInt("extra_inbox_index", -1);
            mFolderPath = argument.getString("extra_folder_path", "");
            mPathList = argument.getStringArrayList("intent_batch_path_list");
        }
        mHasFolderPath = !TextUtils.isEmpty(mFolderPath);
        mHasPathList = mPathList != null && mPathList.size() > 0;
        super.initData();
        ((InboxDetailAdapter) mAdapter).setOnSpecialSelectAdapterListener(new SpecialSwitchAdapter.OnSpecialSelectListener() {
            @Override
            public void onSpecialSelect() {
                refreshUI();
            }
        });
        int titleViewHeight = TitleView.getHeightInDp();
        int topHeight = SelectView.getHeightInDp() + titleViewHeight;
        ScreenMetrics metrics = ScreenMetrics.getInstance();
        float density = metrics.density;
        // rows of 62dp that fit below the title and select bars
        mItemCountInScreen = (int) ((metrics.screenHeight - metrics.visibleTop - topHeight * density) / ScreenMetrics.dpToPx(62));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Set before super.onViewCreated so the base class sees it during view setup.
        mNeedDelayLoadData = true;
        super.onViewCreated(view, savedInstanceState);
        if (mHasFolderPath) {
            observerFolder(mFolderPath);
        } else if (!mHasPathList) {
            observerFolder(AppUtil.getCategoryPath(mInboxIndex));
        }
    }

    @Override
    public boolean isList() {
        return true;
    }

    @Override
    public String getSelectViewTitle() {
        if (mHasFolderPath) {
            return new File(mFolderPath).getName();
        }
        return getString(AppUtil.getCategoryNameResId(mInboxIndex));
    }

    @Override
    public void initView() {
        super.initView();
        mSelectView.setLeftImageView(R.mipmap.ic_selectview_back);
    }

    @Override
    public void initEmptyView() {
        // Index 7 uses the misc string in both title and description; every other index uses its
        // category name.
        mEmptyView.setTitle(String.format(getString(R.string.comm_empty_title),
                mInboxIndex == 7 ? getString(R.string.inboxdetail_empty_misc) : getString(AppUtil.getCategoryNameResId(mInboxIndex))));
        mEmptyView.setDesc(String.format(getString(R.string.inboxdetail_empty_desc),
                (mInboxIndex == 7) ? getString(R.string.inboxdetail_empty_misc) : getString(AppUtil.getCategoryNameResId(mInboxIndex))));
        int imageResId;
        switch(mInboxIndex) {
            case 1:
                imageResId = R.mipmap.ic_comm_image_grey;
                break;
            case 2:
                imageResId = R.mipmap.ic_comm_video_grey;
                break;
            case 3:
                imageResId = R.mipmap.ic_comm_audio_grey;
                break;
            case 4:
                imageResId = R.mipmap.ic_comm_document_grey;
                break;
            case 5:
                imageResId = R.mipmap.ic_comm_zip_grey;
                break;
            case 6:
                imageResId = R.mipmap.ic_comm_folder_grey;
                break;
            case 7:
                imageResId = R.mipmap.ic_comm_misc_grey;
                break;
            default:
                imageResId = R.mipmap.ic_comm_apk_grey;
                break;
        }
        mEmptyView.setImage(imageResId);
    }

    @Override
    public BaseMultiSelectAdapter<File> getAdapter() {
        return new InboxDetailAdapter(getActivity());
    }

    @Override
    public ArrayList<File> getMedia() {
        // Any reload marks the preview as stale, so the next showPreviewFragment passes true to
        // setNeedRefreshPreview.
        mNeedRefreshPreview = true;
        if(mHasFolderPath) {
            return FileUtils2.listVisibleFiles(new File(mFolderPath), true);
        } else if (mHasPathList) {
            ArrayList<File> list = new ArrayList<>();
            for(String path : mPathList) {
                File file = new File(path);
                if(file.exists()) {
                    list.add(file);
                }
            }
            return list;
        } else {
            // Category mode lists the category folder sorted by FileModifiedComparator.
            return FileUtils2.listFilesSorted(new File(AppUtil.getCategoryPath(mInboxIndex)), true, new FileModifiedComparator());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg0view, int arg2, long arg3) {
        File file = mAdapter.getItem(arg2);
        // A directory is opened only when file.list() is non-null and non-empty; empty or
        // unreadable directories fall to the toast branch below.
        if(file.isDirectory() && file.list() != null && file.list().length > 0) {
            mFolderFragment = new InboxDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("extra_inbox_index", mInboxIndex);
            // The child gets the same index, so its empty view and icon match this category, while
            // its title and files come from the folder path.
            bundle.putString("extra_folder_path", file.getAbsolutePath());
            mFolderFragment.setArguments(bundle);
            mFolderFragment.setOnMediaFragmentListener(new MediaFragment.SelectBackListener() {
                @Override
                public void onBack() {
                    hideFolderFragment();
                }
            });
            showFragment(R.id.layout_fragment, mFolderFragment, 0);
        } else if(!file.isDirectory() && FileUtils2.isImageFile(file)) {
            showPreviewFragment(file);
        } else if(file.isDirectory() && (file.list() == null || file.list().length <= 0)) {
            VersionUtil.showToast(R.string.zero_file_in_folder);
        } else {
            super.onItemClick(arg0,arg0view,arg2,arg3);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Preview is checked first because it sits above any nested folder.
        if(isFragmentShow(mPreviewFragment)) {
            hidePreviewFragment();
            return true;
        } else if(isFragmentShow(mFolderFragment)) {
            // The nested fragment handles its own preview or deeper folders first; only when it
            // does not handle the press is it removed here.
            if(mFolderFragment.onBackPressed()) {
                return true;
            }
            hideFolderFragment();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    private void hideFolderFragment() {
        removeFragment(mFolderFragment, 2);
        mFolderFragment = null;
        // Redraws this list after the child is removed.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The large-file image cache is cleared when this fragment is destroyed.
        ImageCaches.getLargeFileCache().clear();
    }

    @Override
    public void deleteThumbCache(File file) {
        ImageCaches.getLargeFileCache().remove(file);
    }

    @Override
    public synchronized void refreshUI() {
        super.refreshUI();
        if(mNeedReselection) {
            reSelection();
            mNeedReselection = false;
        }
    }

    private void showPreviewFragment(File file) {
        // A preview already on screen is left alone, so repeated taps do not reset it.
        if(isFragmentShow(mPreviewFragment)) {
            return;
        }
        if(mPreviewFragment == null) {
            // Reuses a PreviewFragment already held by the fragment manager under the class-name
            // tag, so only one instance is kept per manager.
            Fragment fragment = mFragmentManager.findFragmentByTag(FRAGMENT_TAG_PREVIEW);
            if (fragment != null) {
                mPreviewFragment = (PreviewFragment) fragment;
            } else {
                mPreviewFragment = new PreviewFragment();
            }
        }
        mPreviewFragment.setCurrentPosition(((InboxDetailAdapter)mAdapter).getImagePosition(file));
        mPreviewFragment.setOnPreviewListener(new PreviewPresenter() {
            @Override
            public void clear() {
                hidePreviewFragment();
            }

            @Override
            public boolean replace(int index, File file) {
                // Reports whether the preview's file is selected in the adapter; the index
                // argument is unused.
                return mAdapter.hasSelected(file);
            }

            @Override
            public void remove(File file) {
                // A file deleted from the preview is removed from the list and its cached large
                // image is dropped.
                mAdapter.deleteData(file);
                ImageCaches.getLargeFileCache().remove(file);
            }

            @Override
            public int getIndex() {
                return mAdapter.getSelectNum();
            }

            @Override
            public ArrayList<File> getFiles() {
                return ((InboxDetailAdapter) mAdapter).getImageList();
            }

            @Override
            public void onChanged(boolean anim, int countSelection, File file) {
                // Selection toggled in the preview updates the adapter right away; the list view
                // is refreshed when the preview closes.
                mAdapter.switchItem(file);
                mNeedRefreshAfterPreview = true;
            }

            @Override
            public ArrayList<File> getSelectedFiles() {
                return mAdapter.getSelectItems();
            }

            @Override
            public void refresh() {
                ((InboxDetailAdapter) mAdapter).disSelectImage();
            }

            @Override
            public String getTitle() {
                if (mHasFolderPath) {
                    return new File(mFolderPath).getName();
                }
                return getString(AppUtil.getCategoryNameResId(mInboxIndex));
            }
        });
        mPreviewFragment.setNeedRefreshPreview(mNeedRefreshPreview);
        mPreviewFragment.refresh();
        // Cleared after use, so a second preview with no reload in between does not make the
        // preview reload.
        mNeedRefreshPreview = false;
        if(getActivity() != null) {
            ((InboxActivity)getActivity()).showPreviewFragment(mPreviewFragment);
        }
    }

    private void hidePreviewFragment() {
        try {
            // The current image is read before hiding so the list can scroll back to it; with no
            // current image the list goes back to position 0.
            File curFile = mPreviewFragment.getCurrentImage();
            if (curFile != null) {
                mCurrentPosition = mAdapter.getDataPos(curFile);
            } else {
                mCurrentPosition = 0;
            }
            if(getActivity() != null) {
                ((InboxActivity) getActivity()).hidePreviewFragment(mPreviewFragment);
            }
            if(mNeedRefreshAfterPreview) {
                mNeedReselection = true;
                // Full reload; mNeedReselection makes refreshUI scroll after the new data is
                // shown.
                refresh();
                mNeedRefreshAfterPreview = false;
            } else {
                // With no reload, the scroll waits 300 ms.
                mRefreshHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reSelection();
                    }
                }, 300);
            }
        } catch (Exception | Error e) {
            // Any Exception or Error raised while hiding is printed and not rethrown.
            e.printStackTrace();
        }
    }

    // scrolls the list so the last previewed item is visible again
    private void reSelection() {
        try {
            int firstVisiblePos = mListView.getFirstVisiblePosition();
            // Scrolls only when mCurrentPosition falls outside the visible rows from
            // firstVisiblePos to firstVisiblePos + mItemCountInScreen - 1.
            if(firstVisiblePos > mCurrentPosition || mCurrentPosition > firstVisiblePos + mItemCountInScreen - 1) {
                int selectPos;
                if(mCurrentPosition < firstVisiblePos) {
                    selectPos = mCurrentPosition;
                } else if (mCurrentPosition < firstVisiblePos + mItemCountInScreen) {
                    selectPos = 0;
                } else {
                    // Example: firstVisiblePos 10, 8 rows, mCurrentPosition 20 gives 20 - 8 + 1 =
                    // 13, so row 20 is the last visible row; with mCurrentPosition 3 the branch
                    // above selects 3, putting it at the top.
                    selectPos = mCurrentPosition - mItemCountInScreen + 1;
                }
                mListView.setSelection(selectPos);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

}
