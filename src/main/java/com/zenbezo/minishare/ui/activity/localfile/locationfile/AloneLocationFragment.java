/*
 * Shows, as a list, the files whose paths LocationFileManager holds, leaving out any that no
 * longer exist on disk. When the manager's location type is 7 and autoSelectAll is set, refreshUI
 * selects every item, refreshes again and resets the manager, so the auto-select happens once.
 * Selection changes in the SubFileAdapter call refreshUI, so that check also runs after each
 * selection change.
 */
package com.zenbezo.minishare.ui.activity.localfile.locationfile;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.localfile.comm.MediaFileFragment;
import com.zenbezo.minishare.ui.activity.localfile.comm.SpecialSwitchAdapter;
import com.zenbezo.minishare.ui.activity.localfile.file.sub.SubFileAdapter;
import com.zenbezo.minishare.ui.base.adapter.multiselect.BaseMultiSelectAdapter;

import java.io.File;
import java.util.ArrayList;

import image.cache.ImageCaches;

public class AloneLocationFragment extends MediaFileFragment<File> {
    private ArrayList<File> mFileList;

    @Override
    public BaseMultiSelectAdapter<File> getAdapter() {
        return new SubFileAdapter(getActivity());
    }

    @Override
    public ArrayList<File> getMedia() {
        // The first call snapshots the manager's paths into mFileList, keeping only files that
        // exist. Later calls reuse that snapshot and only prune files deleted since, so paths
        // added to the manager afterwards are not picked up.
        if (mFileList == null) {
            mFileList = new ArrayList<>();
            for (String path : LocationFileManager.INSTANCE.filePaths) {
                if (new File(path).exists()) {
                    mFileList.add(new File(path));
                }
            }
        } else {
            // Files are collected first and removed afterwards, because removing from mFileList
            // while iterating over it would throw ConcurrentModificationException.
            ArrayList<File> deleteList = new ArrayList<>();
            for (File file : mFileList) {
                if (!file.exists()) {
                    deleteList.add(file);
                }
            }
            if (!deleteList.isEmpty()) {
                mFileList.removeAll(deleteList);
            }
        }
        return mFileList;
    }

    @Override
    public String getSelectViewTitle() {
        return getString(R.string.alonelocation_title);
    }

    @Override
    public void initData() {
        super.initData();
        ((SubFileAdapter)mAdapter).setOnSpecialSelectAdapterListener(new SpecialSwitchAdapter.OnSpecialSelectListener() {
            @Override
            public void onSpecialSelect() {
                refreshUI();
            }
        });
    }

    @Override
    public void initEmptyView() {
        mEmptyView.setDesc(R.string.alonelocation_empty_desc);
        mEmptyView.setImage(R.mipmap.ic_comm_document_grey);
    }

    @Override
    public void initView() {
        super.initView();
        mSelectView.setLeftImageView(R.mipmap.ic_selectview_back);
    }

    @Override
    public boolean isList() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ImageCaches.getDocumentCache().clear();
    }

    public void onLocationFile() {
        LocationFileManager fileManager = LocationFileManager.INSTANCE;
        if (fileManager.getLocationType() == 7 &&
                fileManager.autoSelectAll) {
            mAdapter.selectAll();
            // Calling super.refreshUI rather than refreshUI avoids re-entering onLocationFile.
            // reset() then clears the paths, the flag and the cached type, so the select-all is
            // applied only once.
            super.refreshUI();
            fileManager.reset();
        }
    }

    @Override
    public synchronized void refreshUI() {
        super.refreshUI();
        onLocationFile();
    }
}
