/*
 * Lists one kind of SD-card file chosen by the "arg_subfile_index" argument: 1 apks, 2 documents,
 * 3 archives, 4 big files. That index picks the title, the empty-view text and icon, and the query
 * in getMedia. Rows go through SubFileAdapter, whose select taps call refreshUI. With "ischat"
 * set, the bottom bar offers action 6, which returns the selected paths to the calling activity
 * and closes it. Data loading is deferred until the view exists, and a refresh is posted 300 ms
 * after each resume. onLocationFile scrolls to a requested file for location types 4 to 6.
 */
package com.zenbezo.minishare.ui.activity.localfile.file.sub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import app.event.job.AppHelper;
import app.file2.FileUtils2;
import app.localfile.select.SelectMediaChecker;
import image.cache.ImageCaches;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.file.sdcard.SdcardManager;
import com.zenbezo.minishare.ui.activity.localfile.LocalFileActivity;
import com.zenbezo.minishare.ui.activity.localfile.comm.LocationFileFragment;
import com.zenbezo.minishare.ui.activity.localfile.comm.SpecialSwitchAdapter;
import com.zenbezo.minishare.ui.activity.localfile.locationfile.LocationFileManager;
import com.zenbezo.minishare.ui.base.adapter.multiselect.BaseMultiSelectAdapter;

import java.io.File;
import java.util.ArrayList;

public class SubFileFragment extends LocationFileFragment<File> implements SelectMediaChecker
{
    /**
     * Argument key for the index. Only 1 to 4 pass initView's check.
     */
    public static String ARG_SUBFILE_INDEX = "arg_subfile_index";

    /**
     * Stays 0 when there are no arguments, and then every switch below falls back to the apk case.
     */
    private int mSubFileIndex;
    public boolean isChat;
    /**
     * Copied from the "type" argument and sent back unchanged with the chat result.
     */
    public int type;

    @Override
    public void initView()
    {
        // must before super.initView
        Bundle bundle = getArguments();
        if (null != bundle)
        {
            mSubFileIndex = bundle.getInt(ARG_SUBFILE_INDEX, -1);
            // A missing key reads as -1 and throws, as does any value outside 1 to 4. A null
            // bundle skips the check entirely.
            if (mSubFileIndex < 1 || mSubFileIndex > 4)
            {
                throw new IllegalArgumentException("Enter SubFileFragment, you set a valid value for ARG_SUBFILE_INDEX");
            }
        }

        super.initView();

        // back image
        mSelectView.setLeftImageView(R.mipmap.ic_selectview_back);
    }

    @Override
    public boolean isList()
    {
        return true;
    }

    @Override
    public int getAnimImageViewId()
    {
        return R.id.imageview_icon;
    }

    @Override
    public String getSelectViewTitle()
    {
        int resId = R.string.localfile_subfile_num_apk;
        switch (mSubFileIndex)
        {
            case 1:
                resId = R.string.localfile_subfile_num_apk;
                break;
            case 2:
                resId = R.string.localfile_subfile_num_document;
                break;
            case 3:
                resId = R.string.localfile_subfile_num_zip;
                break;
            case 4:
                resId = R.string.localfile_subfile_num_big;
                break;
        }

        String label = getString(resId);
        // The label's format argument receives the adapter's item count, or 0 before the adapter
        // exists.
        return String.format(label, mAdapter == null ? 0 : mAdapter.getCount());
    }

    @Override
    public void initData()
    {
        super.initData();
        // Without arguments, isChat stays false and type stays 0.
        if (getArguments() != null)
        {
            isChat = getArguments().getBoolean("ischat");
            type = getArguments().getInt("type", 0);
        }
        if (isChat)
        {
            // In chat mode the bottom bar gets action 6 in the middle and 0 on the left.
            // onBottomAction handles only 6 there.
            mBottomView.setMiddleAction(6);
            mBottomView.setLeftAction(0);
        }

        ((SubFileAdapter) mAdapter).setOnSpecialSelectAdapterListener(new SpecialSwitchAdapter.OnSpecialSelectListener()
        {
            @Override
            public void onSpecialSelect()
            {
                refreshUI();
            }
        });
    }

    @Override
    public void initEmptyView()
    {
        // Both texts format the category name from getSubFileName into the shared templates.
        mEmptyView.setTitle(String.format(getString(R.string.comm_empty_title), getSubFileName()));
        mEmptyView.setDesc(String.format(getString(R.string.localfile_empty_desc), getSubFileName()));
        mEmptyView.setImage(getEmptyViewIconId());
    }

    private int getEmptyViewIconId()
    {
        int resId = R.mipmap.ic_comm_apk_grey;
        switch (mSubFileIndex)
        {
            case 1:
                resId = R.mipmap.ic_comm_apk_grey;
                break;
            case 2:
                resId = R.mipmap.ic_comm_document_grey;
                break;
            case 3:
                resId = R.mipmap.ic_comm_zip_grey;
                break;
            case 4:
                resId = R.mipmap.ic_comm_big_grey;
                break;
        }
        return resId;
    }

    private String getSubFileName()
    {
        int resId = R.string.comm_apk;
        switch (mSubFileIndex)
        {
            case 1:
                resId = R.string.comm_apk;
                break;
            case 2:
                resId = R.string.comm_document;
                break;
            case 3:
                resId = R.string.comm_zip;
                break;
            case 4:
                resId = R.string.localfile_file_big;
                break;
        }
        return getString(resId);
    }

    @Override
    public BaseMultiSelectAdapter<File> getAdapter()
    {
        return new SubFileAdapter(getActivity());
    }

    @Override
    public void deleteThumbCache(File file)
    {
        // Removes the file's entry from the same document cache SubFileAdapter draws icons from.
        ImageCaches.getDocumentCache().remove(file);
    }

    @Override
    public ArrayList<File> getMedia()
    {
        // Cases 1 to 3 and the default sort with FileUtils2.sortFiles. The big-file query for case
        // 4 is returned in the order SdcardManager gives.
        switch (mSubFileIndex)
        {
            case 1:
            {
                ArrayList<File> list = AppHelper.getSdcardApks();
                FileUtils2.sortFiles(list);
                return list;
            }

            case 2:
            {
                ArrayList<File> list = AppHelper.getSdcardDocuments();
                FileUtils2.sortFiles(list);
                return list;
            }

            case 3:
            {
                ArrayList<File> list = AppHelper.getSdcardArchives();
                FileUtils2.sortFiles(list);
                return list;
            }

            case 4:
            {
                return SdcardManager.INSTANCE.queryFiles(8);
            }

            default:
            {
                ArrayList<File> list = AppHelper.getSdcardApks();
                FileUtils2.sortFiles(list);
                return list;
            }
        }
    }

    @Override
    public boolean hasSelectMedia()
    {
        // True only when an adapter exists and at least one item is selected.
        if (mAdapter == null)
        {
            return false;
        }
        else if (mAdapter.getSelectNum() > 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // The shared document cache is emptied only when LocalFileActivity.isSingleInstance is
        // set.
        if (LocalFileActivity.isSingleInstance)
        {
            ImageCaches.getDocumentCache().clear();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reloads 300 ms after each resume, through mRefreshHandler.
        mRefreshHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                refresh();
            }
        }, 300);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        // Set before super.onViewCreated() so the base class sees delayed loading requested when
        // it runs.
        mNeedDelayLoadData = true;
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onBottomAction(int action)
    {
        // In chat mode, any action other than 6 is ignored and never reaches the base class.
        if (isChat)
        {
            if (action == 6)
            {
                ArrayList<String> pathlist = new ArrayList<>();
                ArrayList<File> filelist = mAdapter.getSelectItems();
                // With nothing selected, no result is set and the activity stays open.
                if (filelist.size() > 0)
                {
                    for (File file : filelist)
                    {
                        pathlist.add(file.getPath());
                    }

                    Intent intent = new Intent();
                    // The caller receives the selected paths under "file_select_result", with the
                    // original "type" echoed back.
                    intent.putStringArrayListExtra("file_select_result", pathlist);
                    intent.putExtra("type", type);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }

            }
        }
        else
        {
            super.onBottomAction(action);
        }
    }

    @Override
    public void onLocationFile()
    {
        int type = LocationFileManager.INSTANCE.getLocationType();
        // Only location types 4, 5 and 6 are handled here. Any other type returns without
        // scrolling.
        if (type != 4
                && type != 5
                && type != 6
                )
        {
            return;
        }

        locationFile(new LocationFileFragment.ItemIndexProvider()
        {
            @Override
            public int indexOf(String filePath)
            {
                // Maps a requested path to a row by asking the adapter for the position of a File
                // built from that path. File equality compares path names.
                return mAdapter.getDataPos(new File(filePath));
            }
        });
    }
}
