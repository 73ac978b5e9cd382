/*
 * Hosts the transfer-records screen for a peer-to-peer session. onCreate reads the shared
 * RoleState and the connection state to choose which bottom and user panels show. It then places
 * the user panel, transfer bar and records fragments, each built with its presenter, in one
 * transaction. A listener on SdkCore finishes the screen when the link goes idle or the last peer
 * leaves. Record callbacks fill two selection sets split by direction, which the bottom bar counts
 * and the delete dialog hands to the presenter. Back and the title's left button either leave or
 * ask to disconnect, depending on role and state.
 */
package com.zenbezo.minishare.ui.activity.trans;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.transfer.ConnectionListener;
import app.transfer.Peer;
import app.transfer.SdkCore;
import app.transfer.model.TransferManager;
import app.prompt.RoleState;
import app.util.common.AppUtil;
import app.transfer.bar.TransBarPresenterImpl;
import app.transfer.userpanel.UserPanelPresenterImpl;
import app.transfer3.TransferLogReader;
import app.file2.FileUtils2;
import app.popup.callback.BottomActionListener;
import app.preview.PreviewDataSource;
import image.cache.ImageCaches;
import trans.records.PushManager;
import trans.records.RecordCallback;
import common.app.main.ui.screens.records.entity.TransRecord;

import com.brivanix.sdk.api.DmConnectionState;
import com.brivanix.sdk.api.DmSDKState;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.comm.preview.PreviewFragment;
import com.zenbezo.minishare.ui.activity.inbox.InboxActivity;
import com.zenbezo.minishare.ui.activity.localfile.LocalFileActivity;
import com.zenbezo.minishare.ui.activity.localfile.locationfile.LocationFileManager;
import com.zenbezo.minishare.ui.activity.trans.history.TransRecordContract;
import com.zenbezo.minishare.ui.activity.trans.history.TransRecordsFragment;
import com.zenbezo.minishare.ui.activity.trans.history.TransRecordsPresenter;
import com.zenbezo.minishare.ui.activity.trans.transbar.TransBarFragment;
import com.zenbezo.minishare.ui.activity.trans.userpanel.UserPanelFragment;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;
import com.zenbezo.minishare.ui.view.bottomview.BottomView;
import com.zenbezo.minishare.ui.view.stringsview.DmTextView;
import com.zenbezo.minishare.ui.view.titleview.TitleView;
import com.zenbezo.minishare.util.comm.VersionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class P2PTransActivity extends BaseActivity implements TransBarFragment.TransBarListener,
        TransRecordsFragment.RecordActionListener, RecordCallback {
    public static final int NONE = 0;

    public TransRecordContract.Presenter presenter;
    public BottomView bottomView;
    public FrameLayout previewContainer;
    public DmTextView bottomLeftButton;
    public DmTextView bottomRightButton;

    /**
     * Checked records received from the peer; merged in by onRecordsSelected and onRecordChecked,
     * emptied by onNotCompleteMode.
     */
    public Set<TransRecord> selectedReceived = new HashSet<>();
    /**
     * Checked records sent to the peer, kept apart from received ones so that deleteRecords gets
     * both groups separately.
     */
    public Set<TransRecord> selectedSent = new HashSet<>();

    public PreviewFragment previewFragment;
    public TransBarPresenterImpl transBarPresenter;

    /**
     * Shared RoleState singleton captured in onCreate; its role string decides which panels show
     * and how back behaves.
     */
    public RoleState roleHolder;
    public SdkCore connectionManager;

    /**
     * Added in onCreate when a role string exists and removed under the same condition in
     * onDestroy.
     */
    public ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void onStateChanged(DmConnectionState state, DmConnectionState newState) {
            newState.toString();
            // An initiator stays on this screen when the connection goes idle; every other role
            // closes it and tells LocalFileActivity to clear its selection.
            if (newState == DmConnectionState.STATE_IDLE && !RoleState.getInstance().isInitiator()) {
                finish();
                LocalFileActivity.needClearSelect = true;
            }
        }

        @Override
        public void onSdkStateChanged(int state, DmSDKState newState, int error) {
            newState.toString();
        }

        @Override
        public void onPeerUpdated(Peer peer, int reason) {
            if (reason == 2) {
                connectionManager.getPeers().size();
                // The screen closes only when no peers remain; while other peers are still
                // connected, this update changes nothing.
                if (connectionManager.getPeers().size() == 0) {
                    //断开连接啦
                    VersionUtil.showLongToast(R.string.trans_records_disconnect);
                    // A receiver's role and peer imei are reset while holding the RoleState lock,
                    // so readers that take that lock see both fields change together.
                    if (RoleState.getInstance().isReceiver()) {
                        RoleState roleState = RoleState.getInstance();
                        synchronized (roleState) {
                            roleState.role = "role_void";
                            roleState.imei = null;
                        }
                    }
                    // The connection is refreshed before finishing, and the same needClearSelect
                    // flag is set as in the idle case.
                    connectionManager.refresh();
                    LocalFileActivity.needClearSelect = true;
                    finish();
                }
            } else if (reason == 1) {
                // Sends a message built from code 1002 to the updated peer's imei, but only if
                // peers exist, this side is not remote and the SDK is started.
                if (connectionManager.getPeers().size() > 0 && !RoleState.getInstance().isRemote() && SdkCore.isStarted()) {
                    connectionManager.sendMessage(VersionUtil.buildMessage(1002), peer.profile.imei);
                }
            }

        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_p2p_trans;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        roleHolder = RoleState.getInstance();
        connectionManager = SdkCore.getInstance();
        TransferManager.getInstance();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (roleHolder.role.equals("role_void")
                || SdkCore.getState() == DmConnectionState.STATE_IDLE) {//匿名，底部状态栏不显示
            findViewById(R.id.trans_bottom_panel).setVisibility(View.GONE);
        } else if ("role_sender".equals(roleHolder.role)) {
            // A sender without a peer imei is an invalid state here, and creation fails with a
            // RuntimeException.
            if (RoleState.getInstance().imei == null) {
                throw new RuntimeException("imei can not be null");
            }
        } else if ("role_receiver".equals(roleHolder.role)) {//接收端，底部左按钮隐藏，右按钮断开
            // Uses the buttons assigned in initView, so initView must already have run by this
            // point.
            bottomLeftButton.setVisibility(View.GONE);
        } else if (RoleState.getInstance().isResponder()) {
            bottomLeftButton.setVisibility(View.GONE);
            bottomRightButton.setDmText(R.string.groupheader_break);
        } else {
            // Any role not matched above hides the bottom panel, as in the anonymous case.
            findViewById(R.id.trans_bottom_panel).setVisibility(View.GONE);
        }

        // The user panel needs a live connection and a sender or receiver role; otherwise its
        // container is hidden and no fragment is added.
        if (SdkCore.getState() == DmConnectionState.STATE_IDLE || (!roleHolder.role.equals("role_receiver") && !roleHolder.role.equals("role_sender"))) {
            findViewById(R.id.trans_user_panel).setVisibility(View.GONE);
        } else {
            UserPanelFragment userPanelFragment = new UserPanelFragment();
            // Only the fragment is kept; the presenter is created with it and not stored here.
            new UserPanelPresenterImpl(userPanelFragment);
            transaction.replace(R.id.trans_user_panel, userPanelFragment);
        }

        TransBarFragment transBarFragment = new TransBarFragment();
        // The transfer bar presenter is stored because back handling, the bottom bar and the
        // selection callbacks drive its clear and select modes.
        transBarPresenter = new TransBarPresenterImpl(transBarFragment);
        transaction.replace(R.id.trans_status_panel, transBarFragment);

        TransRecordsFragment recordsFragment = TransRecordsFragment.newInstance(null);
        presenter = new TransRecordsPresenter(recordsFragment);
        transaction.replace(R.id.trans_container, recordsFragment);
        // All three replacements are committed together in a single transaction.
        transaction.commit();
        if (roleHolder.role != null) {
            connectionManager.addListener(connectionListener);
        }
    }

    @Override
    public void onDestroy() {
        // Image caches are cleared and a log upload is started before the base teardown; the
        // connection listener is detached last.
        ImageCaches.getMediaUrlCache().clear();
        ImageCaches.getEncryptedFileCache().clear();
        TransferLogReader.getInstance().startUpload();
        super.onDestroy();
        if (roleHolder.role != null && connectionManager != null) {
            connectionManager.removeListener(connectionListener);
        }
    }

    @Override
    public void initView() {
        TitleView titleView = findViewById(R.id.trans_records_title);
        titleView.setLeftTitle(R.string.trans_records_title);
        titleView.setRightButtonText(R.string.inbox_title);
        titleView.setOnTitleViewListener(this);

        bottomLeftButton = findViewById(R.id.trans_bar_bottom_left);
        bottomLeftButton.setDmText(R.string.send_more);
        bottomLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(P2PTransActivity.this, LocalFileActivity.class);
                intent.putExtra("intent_localfile_from", 1);
                startActivity(intent);
            }
        });

        bottomRightButton = findViewById(R.id.trans_bar_bottom_right);
        bottomRightButton.setDmText(R.string.disconnect_send);
        bottomRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDisconnectDialog();
            }
        });

        previewContainer = findViewById(R.id.layout_preview);

        bottomView = findViewById(R.id.trans_bottom_edit_panel);
        // Middle action 1 opens the delete confirmation and right action 4 toggles the transfer
        // bar's clear mode, as the listener below handles them.
        bottomView.setMiddleAction(1);
        bottomView.setRightAction(4);
        bottomView.setOnBottomViewListener(new BottomActionListener() {
            @Override
            public void onBottomAction(int action) {
                if (action == 1) {
                    // With nothing selected, the delete action does nothing.
                    if (selectedSent.size() + selectedReceived.size() < 1) {
                        return;
                    }
                    MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(P2PTransActivity.this);
                    builder.setTitle(R.string.trans_records_item_delete_dialog_title);
                    // The message is filled with the total count: for example, 2 received plus 3
                    // sent gives 5.
                    builder.message = getString(R.string.trans_records_item_delete_dialog_content,
                            selectedReceived.size() + selectedSent.size());
                    builder.setLeftButton(R.string.trans_records_item_delete_dialog_neg, null);
                    builder.setRightButton(R.string.trans_records_item_delete_dialog_pos, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Both sets are passed as they are; confirming the delete does not
                            // clear them here.
                            presenter.deleteRecords(selectedReceived, selectedSent);
                        }
                    });
                    builder.cancelable = true;
                    builder.create().show();

                } else if (action == 4) {
                    transBarPresenter.toggleClearMode();
                }
            }
        });

    }

    @Override
    public void onLeft() {
        // Same rules as onBackPressed, without closing an open preview or the clear-mode step.
        // Anonymous or idle leaves; sender, receiver, responder and initiator are asked to confirm
        // a disconnect; any other role leaves.
        if (RoleState.getInstance().role.equals("role_void")
                || SdkCore.getState() == DmConnectionState.STATE_IDLE) {//匿名
            super.onBackPressed();
        } else if (RoleState.getInstance().isSender() || RoleState.getInstance().isReceiver()) {
            showDisconnectDialog();
        } else if (RoleState.getInstance().isResponder() || RoleState.getInstance().isInitiator()) {
            showDisconnectDialog();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onRight() {

        // The title's right button opens the inbox after the base handler runs.
        super.onRight();
        Intent intent = new Intent(P2PTransActivity.this, InboxActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume calls PushManager.send(false). 200 ms later it checks the autoSelectAll flag
        // and, if set, opens the local file picker with the same extra as the send-more button.
        PushManager.getInstance().send(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (LocationFileManager.INSTANCE.autoSelectAll) {
                    Intent intent = new Intent(P2PTransActivity.this, LocalFileActivity.class);
                    intent.putExtra("intent_localfile_from", 1);
                    startActivity(intent);
                }
            }
        }, 200);
    }

    // region 对话框

    public final void showDisconnectDialog() {
        MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(P2PTransActivity.this);
        builder.setTitle(R.string.trans_records_disconnect_dialog_title);
        builder.setMessageResource(R.string.trans_records_disconnect_dialog_content);
        builder.setLeftButton(R.string.trans_records_disconnect_dialog_neg, null);
        // Confirming refreshes the connection and marks the picker's selection for clearing. The
        // activity is not finished here; in this code it finishes from the connection listener.
        builder.setRightButton(R.string.trans_records_disconnect_dialog_pos, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectionManager.refresh();
                LocalFileActivity.needClearSelect = true;
            }
        });
        builder.cancelable = true;
        builder.create().show();
    }

    //endregion

    @Override
    public void onItemOpened(String path) {
        // A file missing from disk is reported with a toast instead of a preview.
        if (!new File(path).exists()) {
            VersionUtil.showToast(R.string.comm_file_not_exits);
            return;
        }
        previewContainer.setVisibility(View.VISIBLE);
        previewFragment = new PreviewFragment();
        previewFragment.setNeedRefreshPreview(true);
        previewFragment.setSelectMode(1);
        // The preview source holds exactly one file, the opened path. Clearing or removing it
        // closes the preview, and remove also drops the file from the encrypted file cache.
        previewFragment.setOnPreviewListener(new PreviewDataSource() {
            @Override
            public void clear() {
                hidePreview();
            }

            @Override
            public void remove(File file) {
                hidePreview();
                ImageCaches.getEncryptedFileCache().remove(file);
            }

            @Override
            public ArrayList<File> getFiles() {
                ArrayList<File> files = new ArrayList<>();
                files.add(new File(path));
                return files;
            }

            @Override
            public String getTitle() {
                return new File(path).getName();
            }
        });
        showFragment(R.id.layout_preview, previewFragment, 0);
    }

    @Override
    public void onBackPressed() {
        // An open preview is closed first, so back never leaves the screen while previewing.
        if (isFragmentShow(previewFragment)) {
            hidePreview();
        } else {
            if (RoleState.getInstance().role.equals("role_void")
                    || SdkCore.getState() == DmConnectionState.STATE_IDLE) {//匿名
                // In the anonymous or idle state, back first goes through toggleClearMode; only
                // when that returns false does the activity go back.
                if (!transBarPresenter.toggleClearMode()) {
                    super.onBackPressed();
                }
            } else if (RoleState.getInstance().isSender() || RoleState.getInstance().isReceiver()) {
                showDisconnectDialog();
            } else if (RoleState.getInstance().isResponder() || RoleState.getInstance().isInitiator()) {
                showDisconnectDialog();
            } else {
                super.onBackPressed();
            }
        }

    }

    @Override
    public void onRecordsSelected(Set<TransRecord> selectedReceived, Set<TransRecord> selectedSent) {
        // Sets are merged rather than replaced, and HashSet drops duplicates, so the count is the
        // number of distinct records across both sets.
        this.selectedSent.addAll(selectedSent);
        this.selectedReceived.addAll(selectedReceived);
        bottomView.setNum(this.selectedReceived.size() + this.selectedSent.size());
    }

    /**
     * Called from back handling and from the preview source's clear and remove callbacks.
     */
    public void hidePreview() {
        removeFragment(previewFragment, 2);
    }

    @Override
    public void onItemDeleted(String folderPath) {
        Intent intent = new Intent(this, InboxActivity.class);
        // The inbox opens at the category AppUtil derives from the folder path, and the path
        // itself is passed along.
        int type = AppUtil.getFileCategory(folderPath);
        intent.putExtra("extra_inbox_index", type);
        intent.putExtra("extra_folder_path", folderPath);
        startActivity(intent);
    }

    @Override
    @Deprecated
    public void onEditExit() {

    }

    @Override
    public void onSelectionCleared() {
        // Clearing the selection from the records list toggles the transfer bar's clear mode.
        transBarPresenter.toggleClearMode();
    }

    @Override
    public void onFilterChanged(int index) {
        presenter.onFilterChanged(index);
    }

    @Override
    public void onContainerClicked() {
        presenter.onContainerClicked();
    }

    @Override
    public void onRecordChecked(TransRecord item, boolean isChecked, int total) {
        if (isChecked) {
            // Direction 0 records go to the sent set and direction 1 records to the received set;
            // any other direction leaves both sets untouched.
            if (item.direction == 0) {
                selectedSent.add(item);
            }
            if (item.direction == 1) {
                selectedReceived.add(item);
            }
        } else {
            if (item.direction == 0) {
                selectedSent.remove(item);
            }
            if (item.direction == 1) {
                selectedReceived.remove(item);
            }
        }
        int selectedCount = selectedReceived.size() + selectedSent.size();
        // Select mode 2 while some records are selected, 3 when all are. For example, with a total
        // of 5, 3 checked gives 2 and 5 checked gives 3; a count above the total sets neither.
        if (selectedCount < total) {
            transBarPresenter.setSelectMode(2);
        }
        if (selectedCount == total) {
            transBarPresenter.setSelectMode(3);
        }
        bottomView.setNum(selectedCount);
    }

    @Override
    public void onSelectModeChanged(int mode) {
        // Mode 1 hides the bottom bar; any other mode shows it with a zero count. The presenter is
        // told in every case, but the selection sets are not cleared here.
        if (mode == 1) {
            bottomView.hide();
        } else {
            bottomView.setNum(0);
            bottomView.show();
        }
        presenter.onSelectModeChanged(mode);
    }


    @Override
    public void onNotCompleteMode() {
        // Empties both selections and resets the bottom count, which is always 0 at this point.
        selectedReceived.clear();
        selectedSent.clear();
        bottomView.setNum(selectedReceived.size() + selectedSent.size());
    }


    @Override
    public void onItemsLoaded(ArrayList<String> pendingFile) {
        // A null or empty list is reported as a missing file.
        if (pendingFile == null || pendingFile.size() == 0) {
            VersionUtil.showToast(R.string.comm_file_not_exits);
        } else {
            // The category comes from the first path only: 1 if its name is an image, 3 if it is
            // an MP3, otherwise 7. The whole list is still passed to the inbox.
            int category = 7;
            File file = new File(pendingFile.get(0));
            if (FileUtils2.isImageName(file.getName())) {
                category = 1;
            } else if (FileUtils2.isMp3Name(file.getName())) {
                category = 3;
            }
            Intent intent = new Intent(P2PTransActivity.this, InboxActivity.class);
            intent.putExtra("extra_inbox_index", category);
            intent.putExtra("intent_batch_path_list", pendingFile);
            startActivity(intent);
        }

    }

    @Override
    @Deprecated
    public void onProgressChanged(int id, int progress) {
    }
}
