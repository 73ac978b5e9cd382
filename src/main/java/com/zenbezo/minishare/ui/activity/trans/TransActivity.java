/*
 * Shows transfer records in a four-page ViewPager that is kept in step with a ScrollMenu, and
 * tracks the records the user checks in two sets split by direction, whose combined size drives
 * the count on the bottom edit panel. A ConnectionListener is registered on the shared SdkCore in
 * initData and removed in onDestroy, both only when RoleState has a non-null role. When peers drop
 * away, the listener closes the screen and flags LocalFileActivity to clear its selection.
 * initData can also start an interstitial ad load and try to show it shortly after. Back and
 * title-left presses ask to disconnect while a sender or receiver role is still connected.
 */
package com.zenbezo.minishare.ui.activity.trans;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import app.prompt.RoleState;
import image.cache.ImageCaches;
import app.util.common.AppUtil;
import app.ads.interstitial.InterstitialAdManager;
import app.ads.interstitial.InterstitialLoadCallback;
import app.preview.PreviewDataSource;
import trans.records.BottomActionListener;
import trans.records.HistoryCache;
import trans.records.PushManager;
import trans.records.RecordCallback;
import app.client.share.ui.screen.trans.records.RemoteHistory;
import common.app.main.ui.screens.records.entity.TransRecord;
import app.client.share.ui.view.scrollmenu.ScrollMenuListener;
import app.file2.FileUtils2;
import app.crash.Logger;
import app.event.report.EventQueue;
import app.transfer.ConnectionListener;
import app.transfer.Peer;
import app.transfer.SdkCore;

import com.brivanix.sdk.api.DmConnectionState;
import com.brivanix.sdk.api.DmSDKState;
import com.brivanix.zapyago.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.zenbezo.minishare.ui.activity.comm.preview.PreviewFragment;
import com.zenbezo.minishare.ui.activity.inbox.InboxActivity;
import com.zenbezo.minishare.ui.activity.localfile.LocalFileActivity;
import com.zenbezo.minishare.ui.activity.localfile.locationfile.LocationFileManager;
import com.zenbezo.minishare.ui.activity.trans.history.TransPagerAdapter;
import com.zenbezo.minishare.ui.activity.trans.history.TransRecordsFragment;
import com.zenbezo.minishare.ui.activity.trans.transbar.TransBarFragment;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;
import com.zenbezo.minishare.ui.view.bottomview.BottomView;
import com.zenbezo.minishare.ui.view.scrollmenu.ScrollMenu;
import com.zenbezo.minishare.ui.view.titleview.TitleView;
import com.zenbezo.minishare.util.comm.VersionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class TransActivity extends BaseActivity implements TransBarFragment.TransBarListener,
        TransRecordsFragment.RecordActionListener, RecordCallback {

    public BottomView mBottomView;

    /**
     * Checked records with direction 1 go into mSelectedTasks and those with direction 0 into
     * mSelectedFiles; the bottom panel count is always the sum of both sizes.
     */
    public Set<TransRecord> mSelectedTasks = new HashSet<TransRecord>();
    public Set<TransRecord> mSelectedFiles = new HashSet<TransRecord>();

    public TransPagerAdapter mPagerAdapter;
    public ViewPager mViewPager;
    public ScrollMenu mScrollMenu;

    public SdkCore sdkCore;
    /**
     * Set from the launching intent; while true, an idle connection state does not finish the
     * activity.
     */
    public boolean needLoadAd = false;
    public RoleState dmSession;
    public ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void onStateChanged(DmConnectionState oldState, DmConnectionState newState) {
            // Closing here is skipped for the initiator role and while an ad may still be shown
            // from this activity.
            newState.toString();
            // the connection has broke.
            if (newState == DmConnectionState.STATE_IDLE) {
                if(!RoleState.getInstance().isInitiator()) {
                    if(!needLoadAd){
                        finish();
                        LocalFileActivity.needClearSelect = true;
                    }

                }
            }
        }

        @Override
        public void onSdkStateChanged(int errCode, DmSDKState newState, int index) {
            newState.toString();
        }

        @Override
        public void onPeerUpdated(Peer peer, int notAvailable) {
            // Value 2 leaves the screen once no peers remain; value 1 re-sends a message to the
            // updated peer when a peer exists but RoleState is not yet connected and the SDK has
            // started.
            if (notAvailable == 2) {
                ArrayList<?> peers = (ArrayList<?>) sdkCore.getPeers();
                int remainPeers = peers.size();
                if (remainPeers == 0) {
                    VersionUtil.showMessage(R.string.trans_records_disconnect);
                    if (RoleState.getInstance().isReceiver()) {
                        // drop the current role
                        RoleState roleState = RoleState.getInstance();
                        // Role and imei are reset together under the RoleState lock so other
                        // threads never see one changed without the other.
                        synchronized (roleState) {
                            roleState.role = "role_void";
                            roleState.imei = null;
                        }
                    }
                    // The SDK is refreshed and the selection flag set before finish(), so
                    // LocalFileActivity sees needClearSelect when it resumes.
                    sdkCore.refresh();
                    LocalFileActivity.needClearSelect = true;
                    finish();
                }
            } else if (notAvailable == 1) {
                ArrayList<?> peers = (ArrayList<?>) sdkCore.getPeers();
                if (peers.size() > 0 && !RoleState.getInstance().isConnected() && SdkCore.isStarted()) {
                    // The message goes only to the peer passed to this callback, addressed by its
                    // profile imei.
                    sdkCore.sendMessage(VersionUtil.buildMessage(1002), peer.profile.imei);

                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_trans;
    }

    @Override
    @Deprecated
    public void onRecordsChanged() {
        // nothing to do.
    }

    @Override
    public void initData() {
        // Relies on mScrollMenu and mPagerAdapter already being assigned, which only initView
        // does, so initView must run before this method.
        super.initData();
        dmSession = RoleState.getInstance();
        sdkCore = SdkCore.getInstance();
        // The same role != null test guards removal in onDestroy, so add and remove stay paired as
        // long as the role does not change in between.
        if (dmSession.role != null) {
            sdkCore.addListener(connectionListener);
        }
        if (getIntent() != null) {
            boolean fromRemote = getIntent().getBooleanExtra("key_extra_from_remote", false);
            if (fromRemote) {
                // Opening from a remote source jumps to menu position 1 and loads the history page
                // at once; it is not left to onPageSelected.
                mScrollMenu.clickMenu(1, false);
                RemoteHistory.Page historyPage = mPagerAdapter.historyPage;
                if (historyPage != null) {
                    historyPage.loadHistory();
                }
            }

            needLoadAd = getIntent().getBooleanExtra("key_extra_need_load_ad", false);
            if (needLoadAd){
                Logger.d("pcm","load ad");
                InterstitialAdManager adManager = InterstitialAdManager.getInstance();
                Logger.d("InterstitialAdUtil", "load begin.");
                InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(),
                        new InterstitialLoadCallback(adManager, this));
                // The ad is shown only if the shared manager's interstitialAd is already non-null
                // when the 100 ms delay ends; if the load has not finished by then, nothing is
                // shown from here.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("pcm","showInterstitial ad");
                        InterstitialAdManager adManager = InterstitialAdManager.getInstance();
                        Logger.d("InterstitialAdUtil", "show ad. if ready");
                        if (adManager.interstitialAd != null) {
                            Logger.d("InterstitialAdUtil", "show ad.");
                            adManager.interstitialAd.show(TransActivity.this);
                        }
                    }
                },100L);

            }
        }
        HistoryCache.getInstance().setUpdated(false);
    }

    @Override
    public void initView() {
        TitleView titleView = (TitleView) findViewById(R.id.trans_records_title);
        titleView.setLeftTitle(R.string.trans_records_title);
        titleView.setRightButtonText(R.string.inbox_title);
        titleView.setOnTitleViewListener(this);

        mPreviewLayout = (FrameLayout) findViewById(R.id.layout_preview);

        mBottomView = (BottomView) findViewById(R.id.trans_bottom_edit_panel);
        // Middle and right actions are configured as 1 and 4; the listener built from this
        // activity handles the presses.
        mBottomView.setMiddleAction(1);
        mBottomView.setRightAction(4);

        mBottomView.setOnBottomViewListener(new BottomActionListener(this));
        mScrollMenu = (ScrollMenu) findViewById(R.id.scrollmenu);
        // Menu items are added in pager order, so menu position n and pager position n refer to
        // the same page (0 to 3).
        mScrollMenu.addMenuItem(R.string.trans_bar_filter_all);
        mScrollMenu.addMenuItem(R.string.remote_history);
        mScrollMenu.addMenuItem(R.string.device);
        mScrollMenu.addMenuItem(R.string.trans_bar_filter_not_complete);
        mScrollMenu.setOnScrollMenuListener(new ScrollMenuListener() {
            @Override
            public void onMenuItemClicked(int pos) {
                mPagerAdapter.isReady();
                mViewPager.setCurrentItem(pos);
            }
        });

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // With four pages, a limit of 3 keeps every page created, so the adapter's page and
        // presenter fields stay usable when another page is current.
        mViewPager.setOffscreenPageLimit(3);
        mPagerAdapter = new TransPagerAdapter(mFragmentManager);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mPagerAdapter.isReady();
            }

            @Override
            public void onPageSelected(int position) {
                // clickMenu is called with false, and the listener sets the pager item, so a swipe
                // and a menu tap both end with menu and pager on the same position.
                mScrollMenu.clickMenu(position, false);
                // Remote history is reloaded each time position 1 is selected, not only on first
                // display.
                if (position == 1) {
                    RemoteHistory.Page historyPage = mPagerAdapter.historyPage;
                    if (historyPage != null) {
                        historyPage.loadHistory();
                    }
                }
                EventQueue.recordEvent(getApplicationContext(), "ZG-100-0019");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onRecordsSelected(Set<TransRecord> tasks, Set<TransRecord> files) {
        // Adds to the current selection without clearing it, so counts accumulate; a record that
        // is already held counts only once.
        mSelectedFiles.addAll(files);
        mSelectedTasks.addAll(tasks);
        mBottomView.setNum(mSelectedFiles.size() + mSelectedTasks.size());
    }

    @Override
    public void onItemsLoaded(ArrayList<String> paths) {
        if (paths != null && paths.size() != 0) {
            File tmp = new File(paths.get(0));
            // The category comes from the first path alone: 7 by default, 1 if FileUtils2 reports
            // an image name, 3 if it reports an mp3 name. For example, an image path followed by
            // other paths still opens the inbox at category 1.
            int category = 7;
            if (FileUtils2.isImageName(tmp.getName())) {
                category = 1;
            } else if (FileUtils2.isMp3Name(tmp.getName())) {
                category = 3;
            }
            Intent inboxIntent = new Intent(TransActivity.this, InboxActivity.class);
            inboxIntent.putExtra("extra_inbox_index", category);
            inboxIntent.putExtra("intent_batch_path_list", paths);
            startActivity(inboxIntent);
        } else {
            VersionUtil.showToast(R.string.comm_file_not_exits);
        }
    }

    @Override
    public void onSelectionCleared() {
        mPagerAdapter.isReady();
    }

    public FrameLayout mPreviewLayout;
    public PreviewFragment mPreviewFragment;

    @Override
    public void onItemOpened(final String path) {
        // A missing file shows a toast and opens nothing; a second open while the preview fragment
        // is showing is ignored.
        if (!new File(path).exists()) {
            VersionUtil.showToast(R.string.comm_file_not_exits);
            return;
        }
        if (isFragmentShow(mPreviewFragment)) {
            return;
        }
        mPreviewLayout.setVisibility(View.VISIBLE);
        mPreviewFragment = new PreviewFragment();
        mPreviewFragment.setNeedRefreshPreview(true);
        mPreviewFragment.setSelectMode(1);
        // The preview gets a one-element list built from path; remove() also evicts that file from
        // the encrypted file cache after closing the preview.
        mPreviewFragment.setOnPreviewListener(new PreviewDataSource() {
            @Override
            public void clear() {
                removePreviewFragment();
            }

            @Override
            public void remove(File file) {
                removePreviewFragment();
                ImageCaches.getEncryptedFileCache().remove(file);
            }

            @Override
            public ArrayList<File> getFiles() {
                ArrayList<File> files = new ArrayList<File>();
                files.add(new File(path));
                return files;
            }

            @Override
            public String getTitle() {
                return new File(path).getName();
            }
        });
        showFragment(R.id.layout_preview, mPreviewFragment, 0);
    }

    @Override
    public void onSelectModeChanged(int mode) {
        // Mode 1 hides the panel; any other mode resets the count to 0 and shows it. The change is
        // then forwarded to the presenter of the current page, except at position 1, which gets
        // nothing.
        if (mode == 1) {
            mBottomView.hide();
        } else {
            mBottomView.setNum(0);
            mBottomView.show();
        }
        int currentItem = mViewPager.getCurrentItem();
        if (currentItem == 0) {
            mPagerAdapter.allRecordsPresenter.onSelectModeChanged(mode);
        } else if (currentItem == 2) {
            mPagerAdapter.historyPage.onSelectModeChanged(mode);
        } else if (currentItem == 3) {
            mPagerAdapter.sentRecordsPresenter.onSelectModeChanged(mode);
        }

    }

    @Override
    public void onRecordChecked(TransRecord record, boolean checked, int numTotal) {
        if (checked) {
            // Records with a direction other than 0 or 1 are in neither set and do not change the
            // count.
            if (record.direction == 0) mSelectedFiles.add(record);
            if (record.direction == 1) mSelectedTasks.add(record);
        } else {
            if (record.direction == 0) mSelectedFiles.remove(record);
            if (record.direction == 1) mSelectedTasks.remove(record);
        }
        int numSelected = mSelectedFiles.size() + mSelectedTasks.size();
        // For example, with numTotal 5, four selected sends state 2 and five selected sends state
        // 3 to the current page; a count above numTotal sends neither.
        if (numSelected < numTotal) {
            mPagerAdapter.updateActionState(mViewPager.getCurrentItem(), 2);
        }
        if (numSelected == numTotal) {
            mPagerAdapter.updateActionState(mViewPager.getCurrentItem(), 3);
        }
        mBottomView.setNum(numSelected);
    }

    @Override
    public void onEditExit() {
        // Only position 2 forwards the edit exit, as a goBack on the history page.
        if (mViewPager.getCurrentItem() == 2) {
            RemoteHistory.Page historyPage = mPagerAdapter.historyPage;
            if (historyPage != null) {
                historyPage.goBack();
            }
        }
    }

    @Override
    public void onItemDeleted(String path) {
        Intent inboxIntent = new Intent(TransActivity.this, InboxActivity.class);
        int category = AppUtil.getFileCategory(path);
        inboxIntent.putExtra("extra_inbox_index", category);
        inboxIntent.putExtra("extra_folder_path", path);
        startActivity(inboxIntent);
    }

    @Override
    @Deprecated
    public void onPanelStateChanged(int state) {
    }

    @Override
    public void onProgressChanged(int update, int total) {
        int currentItem = mViewPager.getCurrentItem();
        // History navigation goes back only when position 2 is current, total is 0 and update is
        // 4.
        if (currentItem == 2 && total == 0 && update == 4) {
            mPagerAdapter.historyPage.goBack();
        }
    }

    public final void showDisconnectDialog() {
        MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(this);
        builder.setTitle(R.string.trans_records_disconnect_dialog_title);
        builder.setMessageResource(R.string.trans_records_disconnect_dialog_content);
        builder.setLeftButton(R.string.trans_records_disconnect_dialog_neg, null);
        // The right button refreshes the SDK and flags the local file screen; the activity itself
        // is not finished here, and the left button only dismisses.
        builder.setRightButton(R.string.trans_records_disconnect_dialog_pos,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sdkCore.refresh();
                        LocalFileActivity.needClearSelect = true;
                    }
                });
        builder.cancelable = true;

        builder.create().show();
    }

    public void removePreviewFragment() {
        removeFragment(mPreviewFragment, 2);
    }

    @Override
    public void onNotCompleteMode() {
        // Clearing both sets makes the count passed to setNum 0.
        mSelectedFiles.clear();
        mSelectedTasks.clear();
        mBottomView.setNum(mSelectedFiles.size() + mSelectedTasks.size());
    }

    @Override
    public void onBackPressed() {
        // Order of checks: an open preview closes first; then a live sender or receiver connection
        // asks to disconnect; only then may the history page handle back.
        if (isFragmentShow(mPreviewFragment)) {
            removePreviewFragment();
        } else if (!RoleState.getInstance().role.equals("role_void")
                && SdkCore.getState() != DmConnectionState.STATE_IDLE) {
            if (RoleState.getInstance().isSender() || RoleState.getInstance().isReceiver()) {
                showDisconnectDialog();
            } else {
                super.onBackPressed();
            }
        } else if (!mPagerAdapter.isReady()) {
            boolean handled = false;
            if (mViewPager.getCurrentItem() == 2) {
                RemoteHistory.Page historyPage = mPagerAdapter.historyPage;
                if (historyPage != null) {
                    // goBack returns whether the history page handled the press; if not, or at any
                    // other position, the default back runs.
                    handled = historyPage.goBack();
                }
            }
            if (!handled) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Both image caches are cleared before super.onDestroy, so preview data does not outlive
        // this screen.
        ImageCaches.getMediaUrlCache().clear();
        ImageCaches.getEncryptedFileCache().clear();
        super.onDestroy();
        if (dmSession.role != null) {
            if (sdkCore != null) {
                sdkCore.removeListener(connectionListener);
            }
        }
    }

    @Override
    public void onLeft() {
        // Same connection check as onBackPressed, but without the preview and history handling, so
        // a title-left press leaves the screen directly when no connected sender or receiver role
        // is active.
        if (!RoleState.getInstance().role.equals("role_void")
                && SdkCore.getState() != DmConnectionState.STATE_IDLE) {
            if (RoleState.getInstance().isSender() || RoleState.getInstance().isReceiver()) {
                showDisconnectDialog();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PushManager.getInstance().send(false);
        // Checked 200 ms after each resume; while the autoSelectAll flag stays set, every resume
        // starts LocalFileActivity again with source value 1.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (LocationFileManager.INSTANCE.autoSelectAll){
                    Intent intent = new Intent(TransActivity.this, LocalFileActivity.class);
                    intent.putExtra("intent_localfile_from", 1);
                    startActivity(intent);
                }
            }
        },200L);
    }

    @Override
    public void onFilterChanged(int filter) {
        // The pages are the filters here.
    }

    @Override
    public void onContainerClicked() {
    }

    @Override
    public void onRight() {
        // The event is recorded after the base handling and before the inbox is opened with no
        // extras.
        super.onRight();
        EventQueue.recordEvent(getApplicationContext(), "ZG-100-0020");
        Intent intent = new Intent(this, InboxActivity.class);
        startActivity(intent);
    }
}
