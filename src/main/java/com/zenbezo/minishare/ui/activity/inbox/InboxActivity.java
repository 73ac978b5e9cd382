/*
 * Shows an eight-cell category grid with storage usage and opens a detail fragment for one
 * category, either when a cell is tapped or straight from launch intent extras. initView binds the
 * views and initData then uses them, so initData relies on initView having run first (grid_view
 * would otherwise be null). initData reads the intent, creates the InboxViewModel, starts the
 * category and volume loads, and observes both LiveData streams to feed the adapter and the
 * storage texts. RefreshHandler repeats both loads when a throttled refresh fires, and
 * hideDetailFragment schedules such a refresh after the detail closes. Back presses go to the
 * detail fragment first, then either finish the activity or return to the grid.
 */
package com.zenbezo.minishare.ui.activity.inbox;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.ui.throttle.ThrottledHandler;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.comm.preview.PreviewFragment;
import com.zenbezo.minishare.ui.activity.inbox.detail.InboxDetailFragment;
import com.zenbezo.minishare.ui.activity.localfile.comm.MediaFragment;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.view.titleview.TitleView;

import java.util.ArrayList;
import java.util.List;

public class InboxActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * These three keys name both the launch intent extras and the argument bundle passed to
     * InboxDetailFragment.
     */
    public static final String EXTRA_BATCH_PATH_LIST = "intent_batch_path_list";
    public static final String EXTRA_FOLDER_PATH = "extra_folder_path";
    public static final String EXTRA_INBOX_INDEX = "extra_inbox_index";

    private InboxAdapter mAdapter;
    private TextView mOuterSdcardAllSizeTextView;
    private RelativeLayout mOuterSdcardLayout;
    private TextView mOuterSdcardSizeTextView;
    private TextView mSdcardAllSizeTextView;
    private TextView mSdcardSizeTextView;
    private InboxViewModel mModel;

    /**
     * True when the activity was started with a folder path or batch path list; back from the
     * detail then leaves the activity instead of returning to the grid.
     */
    private boolean mHasExtra;

    private GridView grid_view;
    private InboxDetailFragment mDetailFragment;   //detail页面

    /**
     * Created in initRefreshHandler with a 1000 interval; onThrottled reloads category and volume
     * data unless the activity is gone or destroyed.
     */
    public static class RefreshHandler extends ThrottledHandler<InboxActivity> {
        public InboxActivity mActivity;

        public RefreshHandler(InboxActivity activity, int interval) {
            super(activity, interval);
        }

        @Override
        public void onThrottled() {
            InboxActivity activity = get();
            mActivity = activity;
            boolean detached = activity == null || activity.mIsDestroyed;
            if (!detached) {
                LoadCategoryDataKt.loadCategoryData(activity.mModel);
                LoadVolumeDataKt.loadVolumeData(mActivity.mModel);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_inbox;
    }

    @Override
    public void initData() {
        super.initData();
        mAdapter = new InboxAdapter(this);
        grid_view.setAdapter(mAdapter);

        Intent intent = getIntent();
        // -1 means no index was supplied.
        int index = intent.getIntExtra(EXTRA_INBOX_INDEX, -1);
        // Without either path extra, the detail opens only for an explicit index, with an empty
        // folder path, a null list and delay 0. With either extra, it opens with the passed values
        // and delay 1.
        if (!intent.hasExtra(EXTRA_FOLDER_PATH) && !intent.hasExtra(EXTRA_BATCH_PATH_LIST)) {
            if (index != -1) {
                showDetailFragment(index, "", null, 0);
            }
        } else {
            mHasExtra = true;
            showDetailFragment(index, intent.getStringExtra(EXTRA_FOLDER_PATH),
                    intent.getStringArrayListExtra(EXTRA_BATCH_PATH_LIST), 1);
        }

        InboxViewModel model = new ViewModelProvider(this).get(InboxViewModel.class);
        mModel = model;
        LoadCategoryDataKt.loadCategoryData(model);
        // The adapter ignores any list whose size is not exactly 8, so a partial result leaves the
        // previous cells shown.
        model.categoryData.observe(this, new Observer<List<String[]>>() {
            @Override
            public void onChanged(@Nullable List<String[]> data) {
                mAdapter.update(data);
            }
        });

        LoadVolumeDataKt.loadVolumeData(mModel);
        mModel.volumeData.observe(this, new Observer<List<String>>() {
            @Override
            public void onChanged(@Nullable List<String> data) {
                String s;
                int separatorIndex;
                // Each entry is split at its first "/": the used part goes before it and the rest,
                // slash included, goes to the total view. For example, "1.2 GB/32 GB" gives "1.2
                // GB" and "/32 GB".
                if (data != null && data.size() >= 1) {
                    s = data.get(0);
                    separatorIndex = s.indexOf("/");
                    mSdcardSizeTextView.setText(s.substring(0, separatorIndex));
                    mSdcardAllSizeTextView.setText(s.substring(separatorIndex));
                    // A second entry describes the outer card: empty hides its layout. With only
                    // one entry, the outer layout's visibility is left as it was.
                    if (data.size() > 1) {
                        s = data.get(1);
                        if (!TextUtils.isEmpty(s)) {
                            separatorIndex = s.indexOf("/");
                            mOuterSdcardSizeTextView.setText(s.substring(0, separatorIndex));
                            mOuterSdcardAllSizeTextView.setText(s.substring(separatorIndex));
                            mOuterSdcardLayout.setVisibility(View.VISIBLE);
                        } else {
                            mOuterSdcardLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void initRefreshHandler() {
        super.initRefreshHandler();
        mRefreshHandler = new RefreshHandler(this, 1000);
    }

    @Override
    public void initView() {
        super.initView();
        TitleView titleview = (TitleView) findViewById(R.id.titleview);
        titleview.setOnTitleViewListener(this);

        mSdcardSizeTextView = (TextView) findViewById(R.id.textview_sdcard_size);
        mSdcardAllSizeTextView = (TextView) findViewById(R.id.textview_sdcard_all_size);

        mOuterSdcardLayout = (RelativeLayout) findViewById(R.id.layout_sdcard_outer);
        mOuterSdcardSizeTextView = (TextView) findViewById(R.id.textview_sdcard_size_outer);
        mOuterSdcardAllSizeTextView = (TextView) findViewById(R.id.textview_sdcard_all_size_outer);

        grid_view = (GridView) findViewById(R.id.gridview);
        grid_view.setOnItemClickListener(this);
    }

    /**
     * The detail fragment handles back first; true means it consumed the press. Otherwise a launch
     * with extras finishes the activity, and a grid launch only hides the detail.
     */
    @Override
    public void onBackPressed() {
        if (isFragmentShow(mDetailFragment)) {
            if (mDetailFragment.onBackPressed()) {
                return;
            } else if (mHasExtra) {
                super.onBackPressed();
                return;
            } else {
                hideDetailFragment();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showDetailFragment(position, "", null, 0);
    }

    @Override
    public void onResume() {
        // Set before super.onResume so the flag is already true when the base class's onResume
        // runs.
        mNeedRefresh = true;
        super.onResume();
    }

    /**
     * Clears mDetailFragment so later isFragmentShow checks see no detail, then refreshes the grid
     * data after 300 ms through the refresh handler.
     */
    private void hideDetailFragment() {
        removeFragment(mDetailFragment, 2);
        mDetailFragment = null;
        mRefreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, 300);
    }

    /**
     * A new fragment is built on every call. devID is stored under the folder-path key, and the
     * fragment's back callback closes it through hideDetailFragment.
     */
    private void showDetailFragment(int position, String devID, ArrayList<String> paths, int delay) {
        mDetailFragment = new InboxDetailFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_INBOX_INDEX, position);
        args.putString(EXTRA_FOLDER_PATH, devID);
        args.putStringArrayList(EXTRA_BATCH_PATH_LIST, paths);
        mDetailFragment.setArguments(args);
        mDetailFragment.setOnMediaFragmentListener(new MediaFragment.SelectBackListener() {
            @Override
            public void onBack() {
                hideDetailFragment();
            }
        });
        showFragment(R.id.layout_detailfragment, mDetailFragment, delay);
    }

    /**
     * Preview fragments use layout_fragment, a separate container from the detail's
     * layout_detailfragment, so a preview can sit over an open detail.
     */
    public void hidePreviewFragment(PreviewFragment fragment) {
        hideFragment(fragment, 2);
    }

    public void showPreviewFragment(PreviewFragment fragment) {
        showFragment(R.id.layout_fragment, fragment, 0);
    }
}
