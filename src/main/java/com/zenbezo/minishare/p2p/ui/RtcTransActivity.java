/*
 * Shows a remote transfer in progress and turns transfer events into UI updates. initData picks
 * the FileInfo from the sender or receiver session according to the current role, and initView
 * wires the title, status texts and progress ball. The event listener forwards event codes to
 * RtcTransHandler, which updates the screen on the main thread. Finishing a receive, or a
 * disconnect after completion, moves on to the transfer list. onDestroy closes the signaling
 * client and clears the session for the active role, so every exit path, openTransferList
 * included, drops the shared transfer state.
 */
package com.zenbezo.minishare.p2p.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import app.prompt.RoleState;
import c.f.b.c.event.listener.EventListener;
import app.ui.weak.WeakHandler;
import app.util.common.AppUtil;
import app.transfer.db.FileInfo;
import app.transfer.db.ReceiverSession;
import app.transfer.db.SenderSession;
import com.share.app.rtc.client.SignalingClient;
import app.file2.FileUtils2;
import app.transfer3.TransferLogReader;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.inbox.InboxActivity;
import com.zenbezo.minishare.ui.activity.trans.TransActivity;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;
import com.zenbezo.minishare.ui.view.titleview.TitleView;

/**
 * 远程传输Activity
 */
public class RtcTransActivity extends BaseActivity {
    public static final int DEFAULT_STATE = 0;

    /**
     * Set in initView from the msg_is_send intent extra; it only chooses the title text.
     */
    public boolean isSend = false;
    public TextView statusText;
    public TextView tipsText;
    public TextView listButton;
    public WaveBallProgressView progressView;
    /**
     * Set to the current time when a progress event reports zero or when no start has been
     * recorded yet.
     */
    public long startTime;

    /**
     * 传输未完成时连接断开则为true，此时显示断开的UI
     */
    public boolean disconnected = false;
    /**
     * Set when the completion message arrives, so a later disconnect counts as normal and opens
     * the transfer list instead of the disconnected UI.
     */
    public boolean finished = false;

    /**
     * Read by the handler for the file count and total size; it comes from whichever session
     * matches the role when initData runs.
     */
    public FileInfo transferInfo;

    public RtcTransHandler handler;

    @Override
    public int getLayoutId() {
        return R.layout.activity_p2p_remote_trans;
    }

    @Override
    public void initData() {
        super.initData();
        // Any role other than role_remote_sender is treated as the receiver here, so the role must
        // be set before this activity starts.
        if (RoleState.getInstance().role.equals("role_remote_sender")) {
            transferInfo = SenderSession.getInstance().info;
        } else {
            transferInfo = ReceiverSession.getInstance().info;
        }
        handler = new RtcTransHandler(this);
        // Message 0 paints the initial zero-of-total status from transferInfo. Because it is
        // posted rather than handled inline, it runs only after the current main-thread work is
        // done.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void initEventBusListener() {
        super.initEventBusListener();
        mEventBusListener = new EventListener() {
            @Override
            public void onMessage(int code, Object data) {
                // Code 4 carries the transferred byte count as data and becomes progress message
                // 1; the data must be a Long, since the handler unboxes msg.obj.
                if (code == 4) {
                    Message message = handler.obtainMessage(1, data);
                    handler.sendMessage(message);
                } else if (code == 5) {
                    // Code 5 becomes completion message 2 after 100 ms, and code 2 becomes
                    // disconnect message 3 after the same delay.
                    handler.sendEmptyMessageDelayed(2, 100);
                } else if (code == 2) {
                    handler.sendEmptyMessageDelayed(3, 100);
                }
            }
        };
    }

    @Override
    public void initView() {
        super.initView();
        Bundle bundle = getIntent().getExtras();
        // getExtras is dereferenced directly, so the starting intent must carry extras.
        isSend = bundle.getBoolean("msg_is_send", false);

        TitleView titleView = (TitleView) findViewById(R.id.trans_records_title);
        if (isSend) {
            titleView.setLeftTitle(R.string.remote_transfering_send);
        } else {
            titleView.setLeftTitle(R.string.remote_transfering_input);
        }
        titleView.setOnTitleViewListener(this);
        statusText = (TextView) findViewById(R.id.transfer_status);
        tipsText = (TextView) findViewById(R.id.transfer_tips);
        listButton = (TextView) findViewById(R.id.transfer_list_btn);
        listButton.setOnClickListener(this);
        progressView = (WaveBallProgressView) findViewById(R.id.circle_progress);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int clickId = view.getId();
        if (clickId == R.id.transfer_list_btn) {
            openTransferList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown runs on every destroy, whether the transfer finished, failed or was abandoned.
        SignalingClient.SingletonHolder.INSTANCE.close();
        if (RoleState.getInstance().role.equals("role_remote_sender")) {
            SenderSession.getInstance().cancel();
            SenderSession.getInstance().reset();
        } else {
            // The receiver's open file is closed before its fields are cleared, leaving the
            // singleton empty for the next session.
            ReceiverSession.getInstance().closeFile();
            ReceiverSession receiverSession = ReceiverSession.getInstance();
            receiverSession.info = null;
            receiverSession.code = 0;
            receiverSession.peerId = "";
            receiverSession.status = null;
        }
    }

    @Override
    public void onLeft() {
        // After a disconnect there is nothing left to abandon, so back leaves at once; otherwise
        // the user must confirm first.
        if (disconnected) {
            onBackPressed();
        } else {
            MessageDialog.MessageBuilder msgBuilder = new MessageDialog.MessageBuilder(this);
            msgBuilder.setTitle(R.string.remote_transfer_running);
            msgBuilder.setMessageResource(R.string.exit_on_linking);
            msgBuilder.setLeftButton(R.string.comm_cancel, null);
            msgBuilder.setRightButton(R.string.comm_sure, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                    // Only role_remote_receiver reports the receiver code with 21; every other
                    // role reports the sender transfer code with 20.
                    if (RoleState.getInstance().role.equals("role_remote_receiver")) {
                        AppUtil.reportTranscodeStatus(ReceiverSession.getInstance().code, 21);
                    } else {
                        AppUtil.reportTranscodeStatus(SenderSession.getInstance().transferCode, 20);
                    }
                }
            });
            msgBuilder.cancelable = true;
            MessageDialog msgDialog = msgBuilder.create();
            msgDialog.show();
        }
    }

    @Override
    public void onRight() {
        super.onRight();
        startActivity(new Intent(this, InboxActivity.class));
    }

    /**
     * Both values are formatted as file sizes and joined with a slash, giving the transferred
     * amount over the total.
     */
    public final String formatProgress(long progress, long total) {
        String speed = FileUtils2.formatFileSize(progress);
        String totalSize = FileUtils2.formatFileSize(total);
        return speed + "/" + totalSize;
    }

    public final void openTransferList() {
        Intent intent = new Intent(this, TransActivity.class);
        intent.putExtra("key_extra_from_remote", true);
        startActivity(intent);
        // Finishing triggers onDestroy, which closes signaling and resets the session.
        finish();
    }

    // 0: 初始化, 1: 进度更新, 2: 传输完成, 3: 连接断开
    public static class RtcTransHandler extends WeakHandler<RtcTransActivity> {
        public RtcTransHandler(RtcTransActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RtcTransActivity activity = get();
            // Delayed messages can arrive after the activity is gone; the weak reference and the
            // destroyed flag turn them into no-ops.
            if (activity == null || activity.mIsDestroyed) return;
            switch (msg.what) {
                case 0:
                    activity.progressView.setVisibility(View.VISIBLE);
                    activity.statusText.setText(String.format(
                            activity.getString(R.string.remote_transfer_description),
                            activity.transferInfo.fileCount,
                            activity.formatProgress(0, activity.transferInfo.size)));
                    break;
                case 1:
                    // The cast unboxes a Long; data of any other boxed type would fail here.
                    long progress = (long) msg.obj;
                    int state = RtcTransActivity.DEFAULT_STATE;
                    if (progress == 0 || activity.startTime == 0) {
                        activity.startTime = System.currentTimeMillis();
                    }
                    activity.statusText.setText(String.format(
                            activity.getString(R.string.remote_transfer_description),
                            activity.transferInfo.fileCount,
                            activity.formatProgress(progress, activity.transferInfo.size)));
                    // Percent is integer math on bytes: for example, 512 of 2048 gives 51200 /
                    // 2048 = 25. The result is capped at the view's maxProgress, and zero or
                    // negative values become 0.
                    int percent = (int) (progress * 100 / activity.transferInfo.size);
                    activity.progressView.progress = (percent > 0) ? Math.min(percent, activity.progressView.maxProgress) : 0;
                    activity.progressView.invalidate();
                    break;
                // Only the receiver reports completion, starts the log upload and leaves. The
                // sender stays on this screen until a disconnect message arrives, which then opens
                // the transfer list because finished is set.
                case 2:
                    activity.statusText.setText(R.string.remote_transfer_finish);
                    activity.finished = true;
                    //完成上报转码进入状态
                    if (RoleState.getInstance().role.equals("role_remote_receiver")) {
                        AppUtil.reportTranscodeStatus(ReceiverSession.getInstance().code, 3);
                        TransferLogReader.getInstance().startUpload();
                        activity.openTransferList();
                    }
                    break;
                case 3:
                    if (activity.finished) {
                        activity.openTransferList();
                    } else {
                        // Marks the disconnect so the back action skips the confirmation, then
                        // reveals the tips and the list button.
                        activity.disconnected = true;
                        activity.statusText.setText(R.string.remote_transfer_disconnected);
                        activity.tipsText.setVisibility(View.VISIBLE);
                        activity.listButton.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
