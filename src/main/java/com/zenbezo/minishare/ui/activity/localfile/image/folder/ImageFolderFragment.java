/*
 * Shows the device's images grouped by folder and lets the user select whole folders or open one
 * into a child image grid. getMedia builds the folder list from the media store, and the adapter
 * handles folder selection. Bottom actions turn the selected folders into files or push messages
 * for deleting, sending, sharing or remote sending. While the grid is visible, back presses,
 * selection checks and pager switches go to it first, and otherwise they apply to the folder list.
 * Each refreshUI also consults LocationFileManager and can open the grid for a requested
 * directory.
 */
package com.zenbezo.minishare.ui.activity.localfile.image.folder;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.boot.AppContext;
import app.localfile.select.PagerSwitcher;
import app.localfile.select.SelectMediaChecker;

import com.brivanix.transfer.api.DmPushMessage;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.file.media.image.DmImage;
import com.zenbezo.minishare.manager.file.media.image.DmImageFolder;
import com.zenbezo.minishare.ui.activity.localfile.LocalFileActivity;
import com.zenbezo.minishare.ui.activity.localfile.comm.MediaFragment;
import com.zenbezo.minishare.ui.activity.localfile.comm.SpecialSwitchAdapter;
import com.zenbezo.minishare.ui.activity.localfile.image.gird.ImageGridFragment;
import com.zenbezo.minishare.ui.activity.localfile.locationfile.LocationFileManager;
import com.zenbezo.minishare.ui.base.adapter.multiselect.BaseMultiSelectAdapter;

import c.f.b.c.sort.FolderComparator;
import image.cache.ImageCaches;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class ImageFolderFragment extends MediaFragment<DmImageFolder> implements PagerSwitcher, SelectMediaChecker {
    /**
     * The child grid is assigned by showImageGridFragment and is null until a folder is first
     * opened.
     */
    private ImageGridFragment mGridFragment;

    private void hideGridFragment() {
        hideFragment(mGridFragment, 2);
    }

    private void showImageGridFragment(String folderPath) {
        // A grid already attached under this tag is reused and pointed at the new folder. Only a
        // newly created grid receives its folder and select mode as arguments.
        Fragment fragment = mFragmentManager.findFragmentByTag("fragment_tag_imagegrid");
        if (fragment != null) {
            mGridFragment = (ImageGridFragment) fragment;
            mGridFragment.resetFolderPath(folderPath);
        } else {
            mGridFragment = new ImageGridFragment();
            Bundle bundle = new Bundle();
            bundle.putString("arg_folder_path", folderPath);
            bundle.putInt("arg_select_mode", mSelectMode);
            mGridFragment.setArguments(bundle);
        }
        // The back listener is set on both paths, so the grid's back action always hides it from
        // this fragment.
        mGridFragment.setOnMediaFragmentListener(new SelectBackListener() {
            @Override
            public void onBack() {
                hideGridFragment();
            }
        });
        showFragment(R.id.layout_fragment, mGridFragment, "fragment_tag_imagegrid", 0);
    }

    @Override
    public BaseMultiSelectAdapter<DmImageFolder> getAdapter() {
        return new ImageFolderAdapter(getActivity(), mSelectMode);
    }

    // Groups all existing images from the media store by their parent directory.
    @Override
    public ArrayList<DmImageFolder> getMedia() {
        Context context = AppContext.app;
        ArrayList<DmImageFolder> folderList = new ArrayList();
        if (context != null) {
            ContentResolver mCr = context.getContentResolver();
            // Rows come newest first by modification date, so images inside each folder keep that
            // order as they are appended.
            Cursor cursor = mCr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_id", "_data"}, null, null, "date_modified DESC");
            if (cursor != null) {
                try {
                    int idIndex = cursor.getColumnIndex("_id");
                    int pathIndex = cursor.getColumnIndex("_data");
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(idIndex);
                        String path = cursor.getString(pathIndex);
                        DmImage image = new DmImage(path, id);
                        // Rows whose file no longer exists are skipped, so a folder with no
                        // existing images never appears.
                        if (image.exists()) {
                            DmImageFolder imageFolder = new DmImageFolder(image.getParent());
                            // indexOf relies on DmImageFolder equality, so each parent directory
                            // yields one folder. For example, a/1.jpg, b/2.jpg and a/3.jpg give
                            // folder a with [1, 3] and folder b with [2]. The lookup scans the
                            // folder list once per image.
                            int folderIndex = folderList.indexOf(imageFolder);
                            if (folderIndex > -1) {
                                folderList.get(folderIndex).images.add(image);
                            } else {
                                folderList.add(imageFolder);
                                imageFolder.images.add(image);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        }
        // Sorts the folders with FolderComparator and a Chinese-locale collator, which replaces
        // the date order. A null context still returns an empty list.
        Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(folderList, new FolderComparator(collator));
        return folderList;
    }

    @Override
    public String getSelectViewTitle() {
        String str = getString(R.string.localfile_imagefolder_num);
        Object[] objArr = new Object[1];
        // The title counts folders, not images, and shows 0 before the adapter exists.
        objArr[0] = this.mAdapter != null ? Integer.valueOf(this.mAdapter.getCount()) : Integer.valueOf(0);
        return String.format(str, objArr);
    }

    @Override
    public boolean hasSelectMedia() {
        // While the grid is shown, its own selection decides the answer.
        if (isFragmentShow(mGridFragment)) {
            return mGridFragment.hasSelectMedia();
        }
        return ((ImageFolderAdapter) mAdapter).getSelectFolderNum() > 0;
    }

    @Override
    public void initData() {
        super.initData();
        ((ImageFolderAdapter) mAdapter).setOnSpecialSelectAdapterListener(
                new SpecialSwitchAdapter.OnSpecialSelectListener() {
                    @Override
                    public void onSpecialSelect() {
                        // Each folder toggle refreshes the fragment UI so that counts and the
                        // title follow the selection.
                        refreshUI();
                    }
                });
    }

    @Override
    public void initEmptyView() {
        mEmptyView.setTitle(String.format(getString(R.string.comm_empty_title), getString(R.string.localfile_imagefolder)));
        mEmptyView.setDesc(String.format(getString(R.string.localfile_empty_desc), getString(R.string.localfile_imagefolder)));
        mEmptyView.setImage(R.mipmap.ic_localfile_imagefolder);
    }

    @Override
    public boolean isList() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // The grid gets the first chance to handle back. If it declines, the grid is hidden, and
        // in both cases the press is consumed here.
        if (isFragmentShow(mGridFragment)) {
            if (mGridFragment.onBackPressed()) {
                return true;
            }
            hideGridFragment();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onBottomAction(int actionId) {
        switch (actionId) {
            case 1:
                // For delete, getFiles evicts each selected folder's thumbnail from the folder
                // cache before returning all of those folders' image files. removeFile then evicts
                // each deleted file from the default file cache.
                bottomDeleteMedia(new MediaDataSource() {
                    @Override
                    public void removeFile(File file) {
                        ImageCaches.getDefaultFileCache().remove(file);
                    }

                    @Override
                    public ArrayList<File> getFiles() {
                        for (DmImageFolder imageFolder : mAdapter.getSelectItems()) {
                            ImageCaches.getFolderCache().remove(imageFolder);
                        }
                        return ((ImageFolderAdapter) mAdapter).getSelectFiles();
                    }
                });
                break;
            case 2:
            case 3:
                boolean isShare = isShareMode();
                ArrayList<DmPushMessage> msgs = new ArrayList<DmPushMessage>();
                ArrayList<DmImage> imageList = ((ImageFolderAdapter) mAdapter).getSelectImages();
                // The total byte length is summed only when sharing, and sending leaves it at 0.
                long count = 0;
                for (DmImage image : imageList) {
                    msgs.add(new DmPushMessage("image", String.valueOf(image.size), null, image.getName()));
                    count = isShare ? count + image.length() : count;
                }
                // A tip is needed at four or more images: 3 images give false and 4 give true.
                boolean needTip = imageList.size() >= 4;
                if (isShare) {
                    // Sharing passes the message count, the summed size and the first selected
                    // image's name.
                    bottomShareMedia(msgs.size(), 0, count, imageList.get(0).getName(), msgs, needTip);
                } else {
                    bottomSendMedia(msgs, needTip, getAnimImageViewList(R.id.imageview_icon));
                }
                break;
            case 7:
                ArrayList<DmImage> dmImages = ((ImageFolderAdapter) mAdapter).getSelectImages();
                ArrayList<File> files = new ArrayList<>();
                // Rewraps each image as a plain File with the same absolute path before the remote
                // send.
                for (File image : dmImages) {
                    files.add(new File(image.getAbsolutePath()));
                }
                super.bottomRemoteSendMedia(files);
                break;
            // Any other action id is handled by the base fragment.
            default:
                super.onBottomAction(actionId);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The folder thumbnail cache is cleared only when LocalFileActivity.isSingleInstance is
        // set.
        if (LocalFileActivity.isSingleInstance) {
            ImageCaches.getFolderCache().clear();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the grid on the clicked folder's path.
        showImageGridFragment(this.mAdapter.getItem(position).getAbsolutePath());
    }

    public synchronized void onLocationFile() {
        LocationFileManager manager = LocationFileManager.INSTANCE;
        // Only location type 0 with autoSelectAll set opens the grid, at the manager's parentDir.
        // Because refreshUI calls this method, the grid reopens on every refresh while those flags
        // stay set.
        if (manager.getLocationType() == 0 && manager.autoSelectAll) {
            showImageGridFragment(manager.parentDir);
        }
    }

    @Override
    public void onSelectBack() {
        hideFragment(this, 2);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers on the images collection URI so that media store changes reach the base
        // fragment's observer.
        registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    @Override
    public synchronized void refreshUI() {
        super.refreshUI();
        // In mode 2 the select button is hidden, matching the adapter, which hides each row's
        // select area in that mode.
        if (mSelectMode == 2) {
            mSelectView.showSelectButton(false);
        }
        onLocationFile();
    }

    @Override
    public void switchPager() {
        // Clears the selection in the grid if it is visible, and otherwise in the folder list. The
        // other selection is left untouched.
        if (isFragmentShow(mGridFragment)) {
            mGridFragment.clearSelectState();
        } else {
            super.clearSelectState();
        }
    }
}
