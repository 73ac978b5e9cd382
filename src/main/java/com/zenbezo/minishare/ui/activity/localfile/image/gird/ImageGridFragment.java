/*
 * Shows the images of one folder as a four-column grid, read from the MediaStore and filtered to
 * files directly inside that folder, and opens a PreviewFragment when an item is tapped. The
 * preview reports back through a PreviewPresenter whose callbacks read and change this fragment's
 * adapter data and selection. mNeedRefreshPreview carries a reload from getMedia to the next
 * preview opening. mNeedRefreshAfterPreview decides whether closing the preview reloads the list
 * or only scrolls back near the last previewed position. Bottom actions turn the selection into
 * push messages for sending or sharing, or pass it to the group chat view model.
 */
package com.zenbezo.minishare.ui.activity.localfile.image.gird;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.brivanix.transfer.api.DmPushMessage;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.file.media.image.DmImage;
import com.zenbezo.minishare.ui.activity.comm.preview.PreviewFragment;
import com.zenbezo.minishare.ui.activity.groupchat.GroupChatViewModel;
import com.zenbezo.minishare.ui.activity.localfile.LocalFileActivity;
import com.zenbezo.minishare.ui.activity.localfile.comm.LocationFileFragment;
import com.zenbezo.minishare.ui.activity.localfile.comm.SpecialSwitchAdapter;
import com.zenbezo.minishare.ui.activity.localfile.locationfile.LocationFileManager;
import com.zenbezo.minishare.ui.base.adapter.multiselect.BaseMultiSelectAdapter;
import com.zenbezo.minishare.ui.view.scrollmenu.ScrollMenu;
import com.zenbezo.minishare.ui.view.selectview.SelectView;
import com.zenbezo.minishare.ui.view.titleview.TitleView;

import java.io.File;
import java.util.ArrayList;

import app.boot.AppContext;
import app.localfile.select.SelectMediaChecker;
import app.preview.PreviewPresenter;
import app.util.common.AppUtil;
import app.screen.MathUtils;
import app.screen.ScreenMetrics;
import app.text.StringUtils2;
import image.cache.ImageCaches;

public class ImageGridFragment extends LocationFileFragment<DmImage> implements SelectMediaChecker {
  /**
   * Bundle key for the folder path; setFolderPath rejects an empty value with
   * IllegalArgumentException.
   */
  public static final String ARG_FOLDER_PATH = "arg_folder_path";

  /**
   * Used both as the grid's column count and, in initData and reSelection, as the number of
   * positions in one row.
   */
  private final int mColumnNum = 4;
  private String mFolderName;
  private String mFolderPath;
  private int mCurrentPosition;
  /**
   * Number of grid cells taken to fit on screen, computed once in initData and used only by
   * reSelection.
   */
  private int mImageCountInScreen;
  private PreviewFragment mPreviewFragment;
  private boolean mNeedReselection;
  private boolean mNeedRefreshPreview;
  private boolean mNeedRefreshAfterPreview;
  private final String FRAGMENT_TAG_PREVIEW = PreviewFragment.class.getSimpleName();

  @Override
  public void parseArguments() {
    super.parseArguments();
    Bundle arguments = getArguments();
    if (arguments != null) {
      mFolderPath = arguments.getString(ARG_FOLDER_PATH);
      setFolderPath(mFolderPath);
    }
  }

  public void resetFolderPath(String newFolderPath) {
    // The adapter is emptied first, so getSelectViewTitle counts 0 until refresh() fills it again.
    mAdapter.setData(new ArrayList<DmImage>());
    setFolderPath(newFolderPath);
    initSelectView();
    initBottomView();
    refresh();
  }

  private void setFolderPath(String mFolderPath) {
    // The field is assigned before the check, so an empty path still overwrites mFolderPath before
    // the exception; the name is the last path segment, e.g. /sdcard/DCIM/Camera gives Camera.
    this.mFolderPath = mFolderPath;
    if (TextUtils.isEmpty(this.mFolderPath)) {
      throw new IllegalArgumentException("ARG_FOLDER_PATH can not be empty");
    }
    this.mFolderName = new File(this.mFolderPath).getName();
  }

  @Override
  public String getSelectViewTitle() {
    // The count falls back to 0 when the adapter has not been created yet.
    return String.format(getString(R.string.localfile_allfile_folder_file_num), mFolderName,
        mAdapter != null ? mAdapter.getCount() : 0);
  }

  @Override
  public boolean isList() {
    return false;
  }

  @Override
  public void initData() {
    super.initData();
    ((ImageGridAdapter) mAdapter).setOnSpecialSelectAdapterListener(new SpecialSwitchAdapter.OnSpecialSelectListener() {
      @Override
      public void onSpecialSelect() {
        refreshUI();
      }
    });

    // Estimates how many whole rows fit below the title, scroll menu and select view. Example with
    // density 2, screen height 1920 px, visibleTop 50, headers 150 dp and a 100 dp image: (1920 -
    // 50 - 300) / ((100 + 6) * 2) = 7.4, truncated to 7 rows, so 28 cells.
    int headerHeight =
        TitleView.getHeightInDp() + ScrollMenu.getHeightInDp() + SelectView.getHeightInDp();
    ScreenMetrics screenMetrics = ScreenMetrics.getInstance();
    // Same pixel height the adapter gives each thumbnail, converted to dp.
    int imageHeight = (int) (MathUtils.ratioOf(mColumnNum, 6) / AppUtil.getAppResources().getDisplayMetrics().density);
    // The local named dp holds a row count, not a length.
    int dp = (int) ((screenMetrics.screenHeight - screenMetrics.visibleTop - headerHeight * screenMetrics.density) / ((imageHeight + 6) * screenMetrics.density));
    mImageCountInScreen = dp * mColumnNum;
  }

  @Override
  public void initEmptyView() {
    mEmptyView.setTitle(String.format(getString(R.string.comm_empty_title), getString(R.string.comm_image)));
    mEmptyView.setDesc(String.format(getString(R.string.localfile_empty_desc), getString(R.string.comm_image)));
    mEmptyView.setImage(R.mipmap.ic_comm_image_grey);
  }

  @Override
  public void initView() {
    super.initView();
    mSelectView.setLeftImageView(R.mipmap.ic_selectview_back);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    // Set before super.onViewCreated so the base class's setup already sees it.
    mNeedDelayLoadData = true;
    super.onViewCreated(view, savedInstanceState);
    observerFolder(mFolderPath);
  }

  @Override
  public BaseMultiSelectAdapter<DmImage> getAdapter() {
    // Built with mSelectMode, so the adapter's nine-item cap only applies when this fragment runs
    // in mode 2.
    return new ImageGridAdapter(getActivity(), mSelectMode);
  }

  @Override
  public ArrayList<DmImage> getMedia() {
    // Every reload marks the preview as stale; onItemClick passes this flag to the preview and
    // then clears it.
    mNeedRefreshPreview = true; // 刷新预览数据
    return getImageList(mFolderPath);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // A tap while the preview is showing is ignored.
    if (isFragmentShow(mPreviewFragment)) {
      return;
    }
    if (mPreviewFragment == null) {
      // A fragment already registered under the preview tag is reused rather than creating a
      // second one; the select mode is set only when the instance is first obtained.
      Fragment fragment = mFragmentManager.findFragmentByTag(FRAGMENT_TAG_PREVIEW);
      if (fragment != null) {
        mPreviewFragment = (PreviewFragment) fragment;
      } else {
        mPreviewFragment = new PreviewFragment();
      }
      mPreviewFragment.setSelectMode(mSelectMode);
    }

    // The presenter is replaced on every tap, so its callbacks always act on this fragment's
    // current adapter.
    mPreviewFragment.setOnPreviewListener(new PreviewPresenter() {
      @Override
      public void clear() {
        hidePreviewFragment();
      }

      @Override
      public boolean replace(int curPos, File file) {
        return mAdapter.hasSelected(curPos); // 预览时 图片左上角已选择 返回true 已选择，返回false 未选择
      }

      @Override
      public void remove(File file) {
        mAdapter.deleteData((DmImage) file);
        ImageCaches.getDefaultFileCache().remove(file);
      }

      @Override
      public int getIndex() {
        return mAdapter.getSelectNum();
      }

      @Override
      public ArrayList<File> getFiles() {
        return new ArrayList<File>(mAdapter.getData());
      }

      @Override
      public void onChanged(boolean isAdd, int index, File file) {
        // Selection changes made in the preview go to the adapter at once, but the grid itself is
        // only refreshed when the preview closes.
        mAdapter.switchItem(index);
        mNeedRefreshAfterPreview = true;
      }

      @Override
      public ArrayList<File> getSelectedFiles() {
        return new ArrayList<File>(mAdapter.getSelectItems());
      }

      @Override
      public void refresh() {
        clearSelectState();
      }

      @Override
      public String getTitle() {
        return mFolderName;
      }
    });

    // Position and stale flag are set before refresh() so the preview reloads with them.
    mPreviewFragment.setCurrentPosition(position);
    mPreviewFragment.setNeedRefreshPreview(mNeedRefreshPreview);
    mPreviewFragment.refresh(); // 刷新预览数据
    mNeedRefreshPreview = false;

    // Mode 1 hosts the preview in LocalFileActivity and mode 2 in this fragment's layout_fragment
    // container; any other mode prepares the preview but shows nothing.
    if (mSelectMode == 1) {
      if (getActivity() != null) {
        ((LocalFileActivity) getActivity()).showPreviewFragment(mPreviewFragment);
      }
    } else if (mSelectMode == 2) {
      showPreviewFragment(); // 选择模式下，进入预览
    }
  }

  @Override
  public synchronized void onLocationFile() {
    // Only location type 0 is handled; the lookup builds a DmImage from the file name with id 0
    // and asks the adapter for its position.
    if (LocationFileManager.INSTANCE.getLocationType() == 0) {
      locationFile(new ItemIndexProvider() {
        @Override
        public int indexOf(String fileName) {
          return mAdapter.getDataPos(new DmImage(fileName, 0));
        }
      });
    }
  }

  @Override
  public boolean onBackPressed() {
    // Back closes an open preview and is consumed instead of leaving this screen.
    if (isFragmentShow(mPreviewFragment)) {
      mPreviewFragment.isNeedDelete(); // 在预览内容，出现删除提示框时，获取用户是否选择删除
      hidePreviewFragment();
      return true;
    } else {
      return super.onBackPressed();
    }
  }

  private void hidePreviewFragment() {
    try {
      if (!isFragmentShow(mPreviewFragment)) {
        return;
      }
      // Saved before hiding so reSelection can scroll to the last image viewed in the preview.
      mCurrentPosition = mPreviewFragment.getCurrentPosition();
      if (mSelectMode == 1) {
        if (getActivity() != null) {
          ((LocalFileActivity) getActivity()).hideFragment(mPreviewFragment, 2);
        }
      } else if (mSelectMode == 2) {
        hideFragment(mPreviewFragment, 2);
      }
      // If the selection changed inside the preview the list is reloaded; otherwise only the
      // scroll position is restored, 300 ms later.
      if (mNeedRefreshAfterPreview) {
        refresh();
        mNeedRefreshAfterPreview = false;
      } else {
        mRefreshHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            reSelection();
          }
        }, 300);
      }
    } catch (Exception | Error e) {
      e.printStackTrace();
    }
  }

  /**
   * With 4 columns, 28 cells on screen and first visible position 40, positions 44 to 67 count as
   * visible and nothing moves. Position 80 scrolls to 80 - 28 + 4 = 56, which puts 80 in the last
   * visible row. Position 30, or 41 in the first visible row, is selected directly.
   */
  private void reSelection() {
    try {
      int selectedPosition = mCurrentPosition;
      int firstVisiblePosition = mGridView.getFirstVisiblePosition();
      if (firstVisiblePosition + mColumnNum <= selectedPosition && selectedPosition <= firstVisiblePosition + mImageCountInScreen - 1) {
        return;
      }
      if (selectedPosition >= firstVisiblePosition + mColumnNum) {
        if (selectedPosition > (firstVisiblePosition + mImageCountInScreen - 1)) {
          selectedPosition = selectedPosition - mImageCountInScreen + mColumnNum;
        } else {
          selectedPosition = 0;
        }
      }
      mGridView.setSelection(selectedPosition);
    } catch (Exception | Error e) {
      e.printStackTrace();
    }
  }

  private void showPreviewFragment() {
    showFragment(R.id.layout_fragment, mPreviewFragment, 0);
  }

  /**
   * The LIKE prefix also matches subfolders and sibling folders sharing the prefix, e.g. /x/Pic
   * matches /x/Pictures/a.jpg, so a row is kept only if the file exists and its parent equals
   * folderPath. Rows come newest-modified first, the cursor is closed in finally, and a null
   * context or cursor gives an empty list.
   */
  private ArrayList<DmImage> getImageList(String folderPath) {
    ArrayList<DmImage> images = new ArrayList<>();
    Context context = AppContext.app;
    if (context != null) {
      Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
          new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, MediaStore.Images.Media.DATA + " like ?",
          new String[]{StringUtils2.concat(folderPath, "%")}, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
      if (cursor != null) {
        try {
          int IdCol = cursor.getColumnIndex(MediaStore.Images.Media._ID);
          int pathCol = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
          while (cursor.moveToNext()) {
            long id = cursor.getLong(IdCol);
            String path = cursor.getString(pathCol);
            DmImage image = new DmImage(path, id);
            if (image.exists() && image.getParent().equals(folderPath)) {
              images.add(image);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          cursor.close();
        }
      }
    }
    return images;
  }

  @Override
  public boolean hasSelectMedia() {
    // False until the adapter has been created.
    return mAdapter != null && mAdapter.getSelectNum() > 0;
  }

  @Override
  public void deleteThumbCache(File file) {
    ImageCaches.getDefaultFileCache().remove(file);
  }

  @Override
  public synchronized void refreshUI() {
    super.refreshUI();
    if (mNeedReselection) {
      reSelection();
      mNeedReselection = false;
    }
  }

  @Override
  public void onBottomAction(int type) {
    switch (type) {
      case 2:
      case 3: {
        // Sizes are summed only when sharing, since only bottomShareMedia takes the total.
        final boolean isBottomShare = isShareMode();
        ArrayList<DmPushMessage> messageList = new ArrayList<>();
        long totalSelectMediaSize = 0;
        ArrayList<DmImage> images = new ArrayList<>(mAdapter.getSelectItems());
        for (DmImage image : images) {
          messageList.add(new DmPushMessage("image", String.valueOf(image.size), null, image.getName()));
          if (isBottomShare) {
            totalSelectMediaSize += image.length();
          }
        }
        // Four or more images count as over the limit: 3 gives false, 4 gives true.
        boolean isOverMaxSendNum = (messageList.size() >= 4);
        if (isBottomShare) {
          // The first selected image's name is passed along with the count and the total byte
          // length.
          bottomShareMedia(messageList.size(), 0, totalSelectMediaSize,
              images.get(0).getName(), messageList, isOverMaxSendNum);
        } else {
          bottomSendMedia(messageList, isOverMaxSendNum, getAnimImageViewList(R.id.imageview));
        }
        break;
      }
      // 群聊资源选择 选择图片消息
      case 6: {
        ArrayList<DmImage> images = new ArrayList<>(mAdapter.getSelectItems());
        if (getActivity() != null) {
          // Scoped to the activity, so any fragment of that activity asking for GroupChatViewModel
          // gets this same instance and the images notified here.
          GroupChatViewModel viewModel = new ViewModelProvider(getActivity()).get(GroupChatViewModel.class);
          viewModel.notifyAllImageMsg(images);
        }
        backToChatFragment();
        break;
      }
      default:
        super.onBottomAction(type);
        break;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The shared thumbnail cache is cleared only when LocalFileActivity.isSingleInstance is set;
    // otherwise cached thumbnails outlive this fragment.
    if (LocalFileActivity.isSingleInstance) {
      // 单例模式时
      ImageCaches.getDefaultFileCache().clear();
    }
  }
}
