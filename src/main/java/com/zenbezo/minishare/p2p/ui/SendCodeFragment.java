/*
 * Shows the six-digit code that lets another device pick up a file the user is sending, then hands
 * off to the transfer screen once a data channel opens. initData either starts the progress
 * animator and queues message 0, which posts the selected file's details to the server, or, when
 * the sender session already holds file info and a nonzero code, queues message 2 to show that
 * code directly. FragmentHandler runs every screen step on the main thread: 0 uploads, 1 closes, 2
 * splits the code into six digit views and may start a countdown, 3 opens RtcTransActivity. The
 * event-bus listener reacts to event 0 with a DataChannel. If the session has no record yet, it
 * stores one in the transfer database, then starts a FileSender. It sets transferStarted, which
 * onDestroy checks before cancelling and resetting the shared SenderSession.
 */
package com.zenbezo.minishare.p2p.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.friend.FriendManager;
import app.net.ServerConfig;
import c.f.b.c.event.listener.EventListener;
import com.share.app.rtc.client.SignalingClient;
import app.transfer.db.FileInfo;
import app.transfer.db.FileSender;
import app.transfer.db.SendTask;
import app.transfer.db.SenderListener;
import app.transfer.db.SenderSession;
import app.transfer.db.TransferDatabase;
import app.transfer.db.TransferRecord;
import app.chat.model.ProgressAnimator;
import trans.records.HistoryCache;
import app.transfer.ui.CodeCountdownTimer;
import app.transfer.ui.SendCodeCallback;
import app.boot.AppContext;
import app.event.job.AppHelper;
import app.util.common.AppUtil;
import user.account.UserSession;
import app.ui.weak.WeakHandler;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.contact.ContactsActivity;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.ui.view.customview.CircleProgressBar;
import com.zenbezo.minishare.ui.view.popviewbottom.PopBottomViewWrapper;
import com.zenbezo.minishare.ui.view.titleview.TitleView;
import com.zenbezo.minishare.util.comm.VersionUtil;

import java.io.File;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;

public class SendCodeFragment
        extends BaseFragment
        implements ProgressAnimator.ProgressListener {
    public static final int INITIAL_VALUE = 0;
    public TextView codeText1;
    public TextView codeText2;
    public TextView codeText3;
    public TextView codeText4;
    public TextView codeText5;
    public TextView codeText6;
    public TextView waitText;
    public TextView timeRemainText;
    public LinearLayout timeRemainLayout;
    public Button shareButton;
    public ProgressAnimator transferManager;
    public LinearLayout transCodeLayout;
    public CircleProgressBar progressBar;
    public FragmentHandler handler;
    public CountDownTimer countDownTimer;
    /**
     * Multiplied by 1000 when the countdown is built, so 900 gives a 900000 ms countdown, fifteen
     * minutes.
     */
    public long expireMillisSeconds = 900L;
    /**
     * Set once the data channel arrives; while false, onDestroy cancels and resets the shared
     * session, while true the session is left for the transfer screen.
     */
    public boolean transferStarted = false;
    /**
     * Set when the code came from an existing session; message 2 then hides the remaining-time
     * layout and starts no countdown.
     */
    public boolean fromExistingSession = false;

    @Override
    public void initData() {
        super.initData();
        // Created first because both branches below post to it.
        this.handler = new FragmentHandler(this);
        // A missing file info or a code of 0 means no code has been issued yet, so the upload path
        // is taken.
        if (SenderSession.getInstance().info == null || SenderSession.getInstance().transferCode == 0) {
            ProgressAnimator instance = ProgressAnimator.getInstance();
            this.transferManager = instance;
            // The animator is a shared singleton, so the check stops this fragment from being
            // registered twice; onDestroy removes it again.
            if (!instance.listeners.contains(this)) {
                instance.listeners.add(this);
            }
            this.handler.sendEmptyMessageDelayed(0, 300L);
            return;
        }
        // Message 2 reads the code from arg1, so the session's code is passed in arg1.
        this.handler.sendMessageDelayed(this.handler.obtainMessage(2, SenderSession.getInstance().transferCode, 0), 500L);
        // Set right after posting, but well before the 500 ms delay ends, so message 2 always sees
        // true here.
        this.fromExistingSession = true;
    }

    @Override
    public void initEventBusListener() {
        super.initEventBusListener();
        this.mEventBusListener = new EventListener() {

            @Override
            public void onMessage(int since, Object url) {
                if (since == 0) {
                    // Event 0 must carry a DataChannel; any other payload would throw a
                    // ClassCastException at this cast.
                    DataChannel dc = (DataChannel) url;
                    dc.label();
                    SenderSession session = SenderSession.getInstance();
                    FileInfo selectedFile = session.info;
                    if (selectedFile != null) {
                        // A record is built only once per session; if one already exists it is
                        // kept and only the sender below is started again.
                        if (session.status == null) {
                            TransferRecord insertRecord = new TransferRecord();
                            session.status = insertRecord;
                            insertRecord.transferCode = session.transferCode;
                            TransferRecord currentRecord = session.status;
                            currentRecord.transferSize = 0;
                            currentRecord.transferTotalSize = selectedFile.size;
                            currentRecord.transferTime = System.currentTimeMillis();
                            TransferRecord sendRecord = session.status;
                            sendRecord.direct = 1;
                            // The file's local identity fields fill the receive side of the record
                            // and its remote fields fill the send side.
                            sendRecord.receiveUuid = selectedFile.localUuid;
                            sendRecord.receiveUserId = selectedFile.localUserId;
                            sendRecord.receiveDeviceId = selectedFile.localDevice;
                            sendRecord.sendUuid = selectedFile.remoteUuid;
                            sendRecord.sendUserId = selectedFile.remoteUserId;
                            sendRecord.sendDeviceId = selectedFile.remoteDevice;
                            sendRecord.transferFileType = selectedFile.fileType;
                            sendRecord.isMulti = selectedFile.isMulti;
                            sendRecord.transferFilePath = selectedFile.path;
                            sendRecord.md5 = selectedFile.md5;
                            if (selectedFile.isMulti) {
                                TransferRecord transferRecord = session.status;
                                String str = selectedFile.title;
                                // For a multi-file send, the title is cut at its first dot. A
                                // title with no dot is used whole.
                                int dot = str.indexOf('.');
                                // For example "album.v2.zip" is stored as "album".
                                transferRecord.transferFileName = dot >= 0 ? str.substring(0, dot) : str;
                                session.status.transferFirstFilePath = selectedFile.firstFilePath;
                                session.status.transferFileCount = selectedFile.fileCount;
                            } else {
                                session.status.transferFileName = selectedFile.title;
                                session.status.transferFirstFilePath = selectedFile.path;
                                session.status.transferFileCount = 1;
                            }
                            // The main record is stored first, then for a multi-file send each
                            // file path is stored under the same transfer code.
                            TransferDatabase.getInstance().insertTransfer(session.status);
                            if (selectedFile.isMulti && selectedFile.files != null && selectedFile.files.size() > 0) {
                                for (File file : selectedFile.files) {
                                    TransferDatabase.getInstance().insertBatch(session.transferCode, file.getAbsolutePath());
                                }
                            }
                            HistoryCache.getInstance().setUpdated(true);
                        }
                        // Sending starts at selectedFile.offset, so a nonzero offset resumes
                        // partway through. The first SendTask is posted 100 ms later on the
                        // sender's own handler.
                        FileSender fileSender = new FileSender(selectedFile.path, dc, selectedFile.size, selectedFile.offset, new SenderListener(session));
                        session.fileSender = fileSender;
                        session.fileSender.handler.postDelayed(new SendTask(fileSender), 100);
                    }
                    // Set even when no file info was present, so onDestroy will then skip the
                    // session reset.
                    SendCodeFragment.this.transferStarted = true;
                    AppUtil.reportTranscodeStatus(SenderSession.getInstance().transferCode, 1);
                    // Message 3 opens the transfer screen and finishes this activity.
                    SendCodeFragment.this.handler.sendEmptyMessage(3);
                }
            }
        };
    }

    @Override
    public void initView() {
        super.initView();
        View view = getView();
        this.timeRemainText = (TextView) view.findViewById(R.id.time_remain);
        this.waitText = (TextView) view.findViewById(R.id.tv_wait);
        this.progressBar = (CircleProgressBar) view.findViewById(R.id.circle_progress);
        this.transCodeLayout = (LinearLayout) view.findViewById(R.id.trans_code);
        TextView textView = (TextView) view.findViewById(R.id.tv_code1);
        this.codeText1 = textView;
        textView.setOnClickListener(this);
        this.codeText2 = (TextView) view.findViewById(R.id.tv_code2);
        this.codeText3 = (TextView) view.findViewById(R.id.tv_code3);
        this.codeText4 = (TextView) view.findViewById(R.id.tv_code4);
        this.codeText5 = (TextView) view.findViewById(R.id.tv_code5);
        this.codeText6 = (TextView) view.findViewById(R.id.tv_code6);
        this.timeRemainLayout = (LinearLayout) view.findViewById(R.id.time_remain_layout);
        this.shareButton = (Button) view.findViewById(R.id.button_share);
        // The friend list is read once here; the click handler below uses the same list, so the
        // count on the button is not refreshed while the screen is open.
        final List<?> friends = FriendManager.getInstance().getFriends();
        final String text = getString(R.string.code_share, String.valueOf(friends.size()));
        if (friends.size() > 0) {
            this.shareButton.setBackground(getResources().getDrawable(R.drawable.bg_circle_btn));
        } else {
            this.shareButton.setBackground(getResources().getDrawable(R.drawable.bg_circle_grey_btn));
        }
        this.shareButton.setText(text);
        this.shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (friends.size() < 1) {
                    VersionUtil.showToast(R.string.has_no_friend);
                    return;
                }
                String str = String.valueOf(SenderSession.getInstance().transferCode);
                // A code with fewer than six digits, such as 0 before one is issued, makes the tap
                // do nothing.
                if (!TextUtils.isEmpty(str) && str.length() >= 6) {
                    Intent intent = new Intent(SendCodeFragment.this.getActivity(), ContactsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("arg_user_id", UserSession.getInstance().getUsername());
                    bundle.putString("share_code", str);
                    intent.putExtras(bundle);
                    SendCodeFragment.this.startActivity(intent);
                }
            }
        });
        TitleView titleView = (TitleView) view.findViewById(R.id.titleview);
        titleView.setLeftTitle(R.string.remote_send_mode);
        titleView.setRightButtonText(R.string.remote_user_guid);
        titleView.setOnTitleViewListener(this);
        // Hidden (8 is GONE) until message 2 makes it visible.
        this.transCodeLayout.setVisibility(8);
        this.transCodeLayout.setLongClickable(true);
        this.transCodeLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                String content = String.valueOf(SenderSession.getInstance().transferCode);
                // Only a code of exactly six digits is copied to the clipboard.
                if (TextUtils.isEmpty(content) || content.length() != 6) {
                    return false;
                }
                ((ClipboardManager) AppContext.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("trans_code", content));
                VersionUtil.showToast(R.string.toast_copied);
                // Returns false even after copying, so the long click is not reported as consumed.
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!this.transferStarted) {
            SenderSession.getInstance().cancel();
            SenderSession.getInstance().reset();
        }
        ProgressAnimator progressAnimator = this.transferManager;
        if (progressAnimator != null) {
            // Unregisters from the singleton animator so it no longer calls into this destroyed
            // fragment.
            progressAnimator.listeners.remove(this);
        }
        CountDownTimer countDownTimer2 = this.countDownTimer;
        if (countDownTimer2 != null) {
            // Cancelling stops further ticks from reaching the fragment after it is destroyed.
            countDownTimer2.cancel();
            this.countDownTimer = null;
        }
    }

    @Override
    public void onLeft() {
        // Leaving by the title button always tears down signaling and the session, whether or not
        // a transfer began.
        SignalingClient.SingletonHolder.INSTANCE.close();
        SenderSession.getInstance().cancel();
        SenderSession.getInstance().reset();
        getActivity().onBackPressed();
    }

    @Override
    public void onRight() {
        // Shows the guide in a bottom popup; tapping inside the guide dismisses it if it is still
        // showing.
        final PopBottomViewWrapper wrapper = new PopBottomViewWrapper(getActivity());
        DescriptionView view = new DescriptionView(getActivity());
        view.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PopupWindow popupWindow = wrapper.popupWindow;
                if (popupWindow != null && popupWindow.isShowing()) {
                    wrapper.popupWindow.dismiss();
                }
            }
        });
        wrapper.showView(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.code_fragment_layout;
    }

    @Override
    public void onProgress(float percent) {
        // The fraction is scaled by 1000 and truncated, so 0.25 becomes 250.
        this.progressBar.setProgress((int) (percent * 1000.0f));
    }

    @Override
    public void onEvent(int i) {
    }

    /**
     * Holds the fragment weakly, so get() can return null once the fragment has been collected.
     */
    public static class FragmentHandler extends WeakHandler<SendCodeFragment> {
        public FragmentHandler(SendCodeFragment fragment) {
            super(fragment);
        }

        // 0: upload the file info, 1: close, 2: show the code, 3: open the transfer screen
        @Override
        public void handleMessage(Message msg) {
            final SendCodeFragment fragment = get();
            // Messages that arrive after the fragment is gone or marked destroyed are dropped.
            if (fragment != null && !fragment.mIsDestroyed) {
                int i = msg.what;
                if (i != 0) {
                    if (i == 1) {
                        fragment.getActivity().finish();
                    } else if (i == 2) {
                        int transferCode = msg.arg1;
                        ProgressAnimator progressAnimator = fragment.transferManager;
                        if (progressAnimator != null) {
                            // Stops the animator that message 0 started; it is null on the
                            // existing-session path.
                            progressAnimator.stop();
                        }
                        fragment.transCodeLayout.setVisibility(0);
                        String codeStr = String.valueOf(transferCode);
                        // For 123456 each view gets one digit, "1" through "6". Digits past the
                        // sixth are ignored, and a code shorter than six leaves the digits blank
                        // with no countdown.
                        if (codeStr.length() >= 6) {
                            String c1 = codeStr.substring(0, 1);
                            String c2 = codeStr.substring(1, 2);
                            String c3 = codeStr.substring(2, 3);
                            String c4 = codeStr.substring(3, 4);
                            String c5 = codeStr.substring(4, 5);
                            String c6 = codeStr.substring(5, 6);
                            fragment.codeText1.setText(c1);
                            fragment.codeText2.setText(c2);
                            fragment.codeText3.setText(c3);
                            fragment.codeText4.setText(c4);
                            fragment.codeText5.setText(c5);
                            fragment.codeText6.setText(c6);
                            fragment.progressBar.setVisibility(8);
                            if (fragment.fromExistingSession) {
                                fragment.timeRemainLayout.setVisibility(8);
                                return;
                            }
                            fragment.waitText.setText(fragment.getString(R.string.tip_expired_time));
                            // The countdown runs 1000 × expireMillisSeconds ms and ticks once a
                            // second.
                            fragment.countDownTimer = new CodeCountdownTimer(fragment, 1000 * fragment.expireMillisSeconds, 1000);
                            fragment.countDownTimer.start();
                        }
                    } else if (i == 3) {
                        Intent intent = new Intent(fragment.getActivity(), RtcTransActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("msg_is_send", true);
                        intent.putExtras(bundle);
                        fragment.startActivity(intent);
                        fragment.getActivity().finish();
                    }
                } else {
                    // transferManager is set only in the initData branch that posts message 0, so
                    // it is non-null here.
                    fragment.transferManager.start();
                    FileInfo info = SenderSession.getInstance().info;
                    // Throws at once if the session lost its file info before this message ran.
                    Objects.requireNonNull(info);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("title", info.title);
                        jsonObject.put("fileType", info.fileType);
                        jsonObject.put("fileSize", info.size);
                        jsonObject.put("dateModified", info.dateModified);
                        jsonObject.put("isMulti", info.isMulti);
                        jsonObject.put("remote_uuid", info.remoteUuid);
                        jsonObject.put("remote_userId", info.remoteUserId);
                        jsonObject.put("remote_device", info.remoteDevice);
                        jsonObject.put("md5", info.md5);
                        jsonObject.put("fileCount", info.fileCount);
                    } catch (JSONException e) {
                        // A JSON error is only logged; the request is still sent with whatever
                        // fields were added.
                        e.printStackTrace();
                    }
                    String title = SenderSession.getInstance().info.title;
                    long size = SenderSession.getInstance().info.size;
                    try {
                        jsonObject.put("uid", UserSession.getInstance().getUsername());
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    // Posts the file details to the server's file-info endpoint; the reply goes to
                    // SendCodeCallback, which holds this fragment.
                    AppHelper.postRequestCallback(ServerConfig.service + "/zgchat/transfer/fileinfo", jsonObject, new SendCodeCallback(fragment));
                }
            }
        }
    }
}
