/*
 * A receive screen where the user types a six-digit transfer code. Tapping receive asks the
 * transfer server for the file info under that code through a GetCodeCallback. Event-bus events 1
 * and 6 are passed to a handler that holds the fragment weakly. That handler either opens
 * RtcTransActivity as the receiving side or shows a failure and offers a retry. A code cached in
 * ReceiverSession is prefilled, and leaving through the title bar clears that session.
 */
package com.zenbezo.minishare.p2p.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.boot.AppContext;
import app.event.job.AppHelper;
import app.net.ServerConfig;
import c.f.b.c.event.listener.EventListener;
import com.share.app.rtc.client.SignalingClient;
import app.storage.StorageManager2;
import app.transfer.db.ReceiverSession;
import app.transfer.ui.GetCodeCallback;
import app.ui.weak.WeakHandler;
import app.util.common.AppUtil;
import app.screen.ScreenMetrics;
import app.verifycode.VerifyCodeWatcher;
import device.identity.NetworkUtil;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.p2p.utils.ToastTools;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.ui.view.popviewbottom.PopBottomViewWrapper;
import com.zenbezo.minishare.ui.view.titleview.TitleView;

public class InputCodeFragment extends BaseFragment {
    public EditText codeEditor;
    public TextView receiveBtn;
    public String shareCode;
    public FragmentHandler handler;
    public boolean hasCachedCode = false;
    public View rootView;
    public static final int baseCode = 0;

    public static class FragmentHandler extends WeakHandler<InputCodeFragment> {

        public FragmentHandler(InputCodeFragment inputCodeFragment) {
            super(inputCodeFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Both checks must pass before any view is touched, so messages that arrive late for a
            // finished fragment are dropped.
            InputCodeFragment fragment = get();
            if (fragment == null) {
                return;
            }
            if (fragment.mIsDestroyed) {
                return;
            }
            switch (msg.what) {
                case 0:
                    Intent intent2 = new Intent(fragment.getActivity(), RtcTransActivity.class);
                    Bundle bundle = new Bundle();
                    // A false value opens the transfer screen in receive mode.
                    bundle.putBoolean("msg_is_send", false);
                    intent2.putExtras(bundle);
                    fragment.startActivity(intent2);
                    if (fragment.getActivity() != null) {
                        // Finishing the host activity keeps the code screen from coming back on
                        // back press.
                        fragment.getActivity().finish();
                        return;
                    }
                    return;
                case 1:
                    ToastTools.showToast(AppContext.currentActivity, R.string.remote_connect_failed, 1);
                    // On failure the button is relabelled and re-enabled so the user can resend
                    // the same code. Status 99 is reported for the session's code.
                    fragment.receiveBtn.setText(R.string.retry);
                    fragment.receiveBtn.setEnabled(true);
                    AppUtil.reportTranscodeStatus(ReceiverSession.getInstance().code, 99);
                    return;
                default:
                    return;
            }
        }
    }


    // Maps a file category number to its storage directory
    public static String getStateName(InputCodeFragment inputCodeFragment, int i) {
        if (i == 4) {
            return StorageManager2.getInstance().getAppDir();
        }
        if (i == 1) {
            return StorageManager2.getInstance().getPhotoDir();
        }
        if (i == 3) {
            return StorageManager2.getInstance().getVideoDir();
        }
        if (i == 2) {
            return StorageManager2.getInstance().getMusicDir();
        }
        if (i == 6) {
            return StorageManager2.getInstance().getDocumentDir();
        }
        if (i == 5) {
            return StorageManager2.getInstance().getZipDir();
        }
        if (i == 7) {
            return StorageManager2.getInstance().getFolderDir();
        }
        // Any other number, such as 0, 8 or a negative one, falls back to the misc directory.
        return StorageManager2.getInstance().getMiscDir();
    }

    @Override
    public void initData() {
        super.initData();
        // The event listener posts to this handler, so events that arrive before initData runs
        // would find it still null.
        this.handler = new FragmentHandler(this);

        // A session counts as cached only when it has info and a nonzero code, because 0 is the
        // value onLeft resets it to. Setting the text also fires the watcher added in initView, so
        // the editor must already exist. A cached 123456 enables the button, while 12345 does not.
        hasCachedCode = ReceiverSession.getInstance().info != null && ReceiverSession.getInstance().code != 0;
        if (hasCachedCode) {
            codeEditor.setText(String.valueOf(ReceiverSession.getInstance().code));
        }
    }

    @Override
    public void initEventBusListener() {
        // UI work is sent through the handler and not done here, so the handler's
        // destroyed-fragment check covers it.
        mEventBusListener = new EventListener() {
            @Override
            public void onMessage(int what, Object msg) {
                switch (what) {
                    case 1:

                        handler.sendEmptyMessage(0);

                        break;
                    case 6:
                        // Failure is shown 100 ms after the event arrives.
                        handler.sendEmptyMessageDelayed(1, 100L);
                        break;

                }
            }
        };
    }

    @Override
    public void initView() {
        super.initView();
        rootView = getView();
        if (rootView == null) {
            return;
        }
        receiveBtn = rootView.findViewById(R.id.receive_btn);
        TitleView titleView = rootView.findViewById(R.id.titleview);
        titleView.setLeftTitle(R.string.remote_receive_mode);
        titleView.setRightButtonText(R.string.remote_user_guid);
        titleView.setOnTitleViewListener(this);

        receiveBtn.setOnClickListener(this);

        codeEditor = rootView.findViewById(R.id.editor);
        codeEditor.addTextChangedListener(
                new VerifyCodeWatcher(rootView) {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        super.afterTextChanged(editable);
                        // The button is enabled only at exactly six characters: five or seven
                        // characters disable it.
                        receiveBtn.setEnabled(editable.length() == 6);
                    }
                });

        if (getArguments() != null) {

            // A code passed in by the host activity's extras fills the editor and replaces any
            // cached code set in initData.
            shareCode = getArguments().getString("share_code");
            codeEditor.setText(shareCode);
        }

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.receive_btn) {
            // 收起键盘等
            ScreenMetrics.hideKeyboard(codeEditor);
            String code = codeEditor.getText().toString();
            if (TextUtils.isEmpty(code)) {
                return;
            }
            if (!NetworkUtil.isNetworkConnected()) {
                ToastTools.showToast(getActivity(), R.string.remote_need_network, 1);
                return;
            } else {
                ToastTools.showToast(AppContext.currentActivity,
                                     R.string.remote_connecting,
                                     1);
            }
            // The button stays disabled to block duplicate requests. Only a failure event (case 1)
            // re-enables it; success leaves the screen.
            receiveBtn.setEnabled(false);
            GetCodeCallback callback = new GetCodeCallback(this, code);
            AppHelper.getRequest(
                    String.format(ServerConfig.transfer + "/app/transfer/fileinfo?transcode=%s", code),
                    callback);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The editor is dropped with the view so the fragment does not hold the old view
        // hierarchy.
        codeEditor = null;
    }


    @Override
    public void onLeft() {
        // The signalling connection and the open file are closed before the session is cleared.
        SignalingClient.SingletonHolder.INSTANCE.close();

        ReceiverSession.getInstance().closeFile();

        ReceiverSession session = ReceiverSession.getInstance();
        // Resetting info and code makes hasCachedCode false on the next visit, so no code is
        // prefilled.
        session.info = null;
        session.code = 0;
        session.peerId = "";
        session.status = null;

        getActivity().onBackPressed();
    }

    @Override
    public void onRight() {
        PopBottomViewWrapper mPopBottomViewWrapper = new PopBottomViewWrapper(getActivity());
        DescriptionView view = new DescriptionView(getActivity());
        // The popup is dismissed only if it exists and is still showing, so a repeated close tap
        // does nothing.
        view.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopBottomViewWrapper.popupWindow != null && mPopBottomViewWrapper.popupWindow.isShowing()) {
                    mPopBottomViewWrapper.popupWindow.dismiss();
                }
            }
        });
        mPopBottomViewWrapper.showView(view);

    }

    @Override
    public int getLayoutId() {
        return R.layout.input_code_fragment_layout;
    }
}
