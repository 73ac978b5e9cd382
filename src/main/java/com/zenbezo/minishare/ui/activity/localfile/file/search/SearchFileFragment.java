/*
 * Runs a file search screen driven by a typed keyword and four category buttons, and lists the
 * matching files in a SubFileAdapter. doSearch stores the trimmed keyword and clickButton stores a
 * category code. Both go through doRefresh, which clears the list and calls the inherited
 * refresh(). getMedia reads the keyword and code once and gathers matches from AppHelper. For
 * "all" it instead starts three loader threads that fill one synchronized list, and waits for
 * them. Row selection taps come back through the special-select listener to refreshUI. Icons use
 * the shared document cache, which onDestroy may empty.
 */
package com.zenbezo.minishare.ui.activity.localfile.file.search;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import c.f.b.c.sort.FirstListLoader;
import c.f.b.c.sort.SecondListLoader;
import c.f.b.c.sort.ThirdListLoader;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.localfile.LocalFileActivity;
import com.zenbezo.minishare.ui.activity.localfile.comm.MediaFileFragment;
import com.zenbezo.minishare.ui.activity.localfile.comm.SpecialSwitchAdapter;
import com.zenbezo.minishare.ui.activity.localfile.file.sub.SubFileAdapter;
import com.zenbezo.minishare.ui.base.adapter.multiselect.BaseMultiSelectAdapter;
import com.zenbezo.minishare.ui.view.stringsview.DmButton;

import app.event.job.AppHelper;
import app.localfile.select.SelectMediaChecker;
import image.cache.ImageCaches;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Answers the SelectMediaChecker query through hasSelectMedia, based on the adapter's selection
 * count.
 */
public class SearchFileFragment extends MediaFileFragment<File> implements SelectMediaChecker
{
    /**
     * Current trimmed search keyword. While it is empty, doRefresh does nothing and getMedia
     * returns an empty list.
     */
    private String mKey = "";
    /**
     * Category code set by the buttons: 0 all, 3 video, 2 audio, 6 for the document button.
     * getMedia switches on it.
     */
    private int mFileType = 0;
    private DmButton mAllButton;
    private DmButton mVideoButton;
    private DmButton mAudioButton;
    private DmButton mDocumentButton;
    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_localfile_search;
    }

    @Override
    public void initView()
    {
        super.initView();
        // The selection bar stays hidden on this screen, and getSelectViewTitle gives it an empty
        // title.
        mSelectView.setVisibility(View.GONE);

        View layout = getView();
        // Without a root view the four buttons are never looked up and stay null.
        if (null == layout)
        {
            return;
        }

        LinearLayout layoutButton = (LinearLayout) layout.findViewById(R.id.layout_buttons);
        // The container is registered as well, but onClick has no case for its id, so clicks on it
        // change nothing.
        layoutButton.setOnClickListener(this);
        mAllButton = (DmButton) layout.findViewById(R.id.button_all);
        mAllButton.setOnClickListener(this);
        // "All" starts highlighted, matching the initial mFileType of 0.
        mAllButton.setSelected(true);
        mVideoButton = (DmButton) layout.findViewById(R.id.button_video);
        mVideoButton.setOnClickListener(this);
        mAudioButton = (DmButton) layout.findViewById(R.id.button_audio);
        mAudioButton.setOnClickListener(this);
        mDocumentButton = (DmButton) layout.findViewById(R.id.button_document);
        mDocumentButton.setOnClickListener(this);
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
        return "";
    }

    @Override
    public void initData()
    {
        super.initData();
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
        // The cast requires the empty view to sit in a RelativeLayout. The rule centers it in that
        // parent.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mEmptyView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mEmptyView.setLayoutParams(params);

        mEmptyView.setTitle("");
        mEmptyView.setDesc(getString(R.string.localfile_search_empty_desc));
        mEmptyView.setImage(0);
    }

    @Override
    public BaseMultiSelectAdapter<File> getAdapter()
    {
        return new SubFileAdapter(getActivity());
    }

    @Override
    public void deleteThumbCache(File file)
    {
        // Removes the file's entry from the same document cache that SubFileAdapter draws icons
        // from.
        ImageCaches.getDocumentCache().remove(file);
    }

    @Override
    public ArrayList<File> getMedia()
    {
        // Both fields are read once, so a key or category change during a running search does not
        // leak into this result.
        String key = mKey;
        int type = mFileType;

        // Synchronized because in the "all" case three loader threads add to it concurrently.
        List<File> list = Collections.synchronizedList(new ArrayList<File>());

        // An empty key yields an empty list, and so does any type code other than 0, 2, 3 or 6.
        if (!TextUtils.isEmpty(key))
        {
            switch (type)
            {
                case 3:
                    list.addAll(AppHelper.searchVideoFiles(key));
                    break;
                case 2:
                    list.addAll(AppHelper.searchAudioFiles(key));
                    break;
                case 0:
                {
                    // each loader adds one entry here when it is done
                    final ArrayList threadList = new ArrayList();
                    // The three loaders share the same result list, key and completion list, and
                    // run in parallel.
                    FirstListLoader firstListLoader = new FirstListLoader(list, key, threadList);
                    new Thread(firstListLoader).start();
                    SecondListLoader secondListLoader = new SecondListLoader(list, key,
                            threadList);
                    new Thread(secondListLoader).start();
                    ThirdListLoader thirdListLoader = new ThirdListLoader(list, key, threadList);
                    new Thread(thirdListLoader).start();

                    // Blocks the calling thread and polls every 50 ms. It has no timeout and exits
                    // only once all three loaders have added their entry.
                    while (true)
                    {
                        if (threadList.size() >= 3)
                        {
                            break;
                        }

                        // An interrupted sleep is only logged, and polling continues.
                        try
                        {
                            Thread.sleep(50); // 等待线程完成
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                break;
                case 6:
                    // Code 6, set by the document button, searches SD-card files by the key.
                    list.addAll(AppHelper.searchSdcardFiles(key));
                    break;
            }
        }

        // Copied into a plain ArrayList to match the return type instead of handing out the
        // synchronized wrapper.
        final ArrayList<File> arrayList = new ArrayList<File>(list);

        return arrayList;
    }

    @Override
    public boolean hasSelectMedia()
    {
        // True only when an adapter exists and at least one item in it is selected.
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

    /**
     * key must not be null. Example: after searching "abc", a call with " abc " trims to the same
     * key and returns at once. A call with "" stores the empty key, clears the list and shows the
     * empty view.
     */
    public void doSearch(String key)
    {
        key = key.trim();

        if (mKey.equals(key))
        {
            return;
        }

        // Stored before the empty check, so after clearing the field, typing the old word again
        // counts as a new key.
        mKey = key;

        if (TextUtils.isEmpty(key))
        {
            clearList();
            onShowEmptyView();
        }
        else
        {
            doRefresh();
        }
    }

    @Override
    public void onResume()
    {
        // Raised before super.onResume() runs, so the base class already sees it set.
        mNeedRefresh = true;
        super.onResume();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // Each button passes the code that getMedia expects for its category.
            case R.id.button_all:
            {
                clickButton(mAllButton, 0);
            }
            break;
            case R.id.button_video:
            {
                clickButton(mVideoButton, 3);
            }
            break;
            case R.id.button_audio:
            {
                clickButton(mAudioButton, 2);
            }
            break;
            case R.id.button_document:
            {
                clickButton(mDocumentButton, 6);
            }
            break;
        }
    }

    private void clearList()
    {
        if (null != mAdapter)
        {
            // The selection is dropped together with the old data.
            mAdapter.disSelectAll();
            mAdapter.setData(new ArrayList<File>());
        }
    }

    private void clickButton(DmButton button, int type)
    {
        // Pressing the category that is already active does nothing.
        if (mFileType == type)
        {
            return;
        }

        // All four are cleared and then the pressed one is set, so exactly one stays highlighted.
        mAllButton.setSelected(false);
        mVideoButton.setSelected(false);
        mAudioButton.setSelected(false);
        mDocumentButton.setSelected(false);

        button.setSelected(true);

        mFileType = type;
        // With an empty key doRefresh returns at once, so switching category before typing only
        // moves the highlight.
        doRefresh();
    }

    private void doRefresh()
    {
        if (TextUtils.isEmpty(mKey))
        {
            return;
        }

        // Old results and selection are removed and the empty view is hidden before the inherited
        // refresh() reloads.
        clearList();
        onHideEmptyView();

        refresh();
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
}
