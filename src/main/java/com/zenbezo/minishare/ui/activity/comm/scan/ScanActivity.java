/*
 * Hosts a camera scanner screen and, once a scan is accepted, opens the group-link screen with the
 * scanned hotspot details. The camera is started on a dedicated background looper thread, either
 * directly from onResume when the surface already exists or from surfaceCreated once it appears.
 * surfaceDestroyed tears the pipeline down in order: decoder state, preview, callbacks, queued
 * messages, decode thread, then the shared camera. startGroupLink reads the hotspot fields and the
 * role counters, sets the process-wide RoleState, logs events and builds the DmNetworkInfo extra.
 * The crop rectangle is held here only as plain ints behind accessors.
 */
package com.zenbezo.minishare.ui.activity.comm.scan;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import app.event.report.EventQueue;
import app.boot.AppContext;
import app.prompt.RoleState;
import app.scan2.CameraStartTask;
import app.network.NetChecker;
import app.camera.AutoFocusHandler;
import app.camera.CameraManager;
import core.scan.engine.camera.CameraUtil;
import app.camera.PreviewFrameCallback;
import app.scan.decode.CaptureHandler;
import app.scan.decode.InactivityTimer;

import com.brivanix.sdk.api.DmNetworkInfo;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.group.GroupLinkActivity;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;
import com.zenbezo.minishare.ui.view.titleview.TitleView;

import java.util.concurrent.ScheduledFuture;

public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback {
    public static final int NO_REQUEST = 0x0;
    /**
     * Background looper created in initData and quit in onDestroy; cameraHandler posts
     * CameraStartTask onto it so opening the camera stays off the main thread.
     */
    public HandlerThread cameraThread;
    public Handler cameraHandler;
    public Handler uiHandler;
    public RelativeLayout captureContainer;
    public RelativeLayout cropLayout;
    public SurfaceView surfaceView;
    public MessageDialog messageDialog;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to decide whether to
     * start the camera now or wait for the surface callback.
     */
    public boolean surfaceReady;
    public InactivityTimer scheduler;
    public MediaPlayer beepPlayer;
    public boolean fromHasMode = false;
    /**
     * Crop rectangle values default to 0 and are only read and written through the
     * getX/getY/getCropWidth/getCropHeight accessors and their setters, with no range checks.
     */
    public int cropX = 0;
    public int cropY = 0;
    public int cropWidth = 0;
    public int cropHeight = 0;
    /**
     * Never assigned in this class; surfaceDestroyed shuts it down and nulls it, so getHandler
     * returns null from then until something assigns it again.
     */
    public CaptureHandler decodeHandler;
    /**
     * The session and hotspot strings are only read by startGroupLink; hotspotType and hotspotPort
     * are parsed there as decimal integers when non-empty.
     */
    public String sessionId;
    public String hotspotSsid;
    public String hotspotPassword;
    public String hotspotAddress;
    public String hotspotType;
    public String hotspotPort;
    public int role = 0;//上一个的模式，判断是否跳转重新练接
    /**
     * Only consulted when role is 2: above zero selects the sender role, exactly zero selects the
     * client role.
     */
    public int pendingCount = 0;

    public ScanActivity() {
    }

    @Override
    public void initView() {
        ((TitleView)this.findViewById(R.id.titleview)).setOnTitleViewListener(this);
        this.surfaceView = this.findViewById(R.id.surfaceview);
        this.captureContainer = this.findViewById(R.id.capture_containter);
        this.cropLayout = this.findViewById(R.id.layout_scan_crop);
        this.cropLayout.setOnClickListener(this);
        // Shows the offline hint only when there is no connection at creation time; it is not
        // hidden again later.
        if (!NetChecker.isConnected()) {
            this.findViewById(R.id.tips).setVisibility(View.VISIBLE);
        }

        // Type 2 is RELATIVE_TO_PARENT, so the scan line slides from the top of its parent to one
        // full parent height down; -1 repeats forever and mode 1 restarts from the top each
        // 1.5-second cycle.
        TranslateAnimation animation = new TranslateAnimation(2, 0.0F, 2, 0.0F, 2, 0.0F, 2, 1.0F);
        animation.setDuration(1500L);
        animation.setRepeatCount(-1);
        animation.setRepeatMode(1);
        this.findViewById(R.id.imageview_line).startAnimation(animation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context applicationContext = this.getApplicationContext();
        // The shared CameraManager is created once per process with the application context, so it
        // does not keep this activity alive.
        if (CameraManager.instance == null) {
            CameraManager.instance = new CameraManager(applicationContext);
        }
        this.surfaceReady = false;
        this.scheduler = new InactivityTimer(this);
    }

    @Override
    public void initData() {
        // When this flag is true, startGroupLink leaves RoleState exactly as it found it.
        this.fromHasMode = this.getIntent().getBooleanExtra("from_has_mode", false);
        this.uiHandler = new Handler();
        this.cameraThread = new HandlerThread("CameraOpen");
        this.cameraThread.start();
        this.cameraHandler = new Handler(this.cameraThread.getLooper());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new beep player is created on every resume and released in onStop, so each visible
        // period owns exactly one player.
        this.beepPlayer = MediaPlayer.create(this, R.raw.beep);
        // surfaceView is null if initView has not bound it, in which case no camera start is
        // scheduled.
        if (this.surfaceView == null) {
            return;
        }
        SurfaceHolder holder = this.surfaceView.getHolder();
        // surfaceDestroyed removes the holder callback, so when the surface is gone the callback
        // must be added again here for surfaceCreated to restart the camera.
        if (this.surfaceReady) {
            this.cameraHandler.post(new CameraStartTask(this, holder));
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops every pending post on the UI handler so nothing queued there runs while the screen
        // is paused.
        this.uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.beepPlayer != null) {
            this.beepPlayer.release();
            this.beepPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        InactivityTimer timer = this.scheduler;
        ScheduledFuture future = timer.task;
        if (future != null) {
            // Cancels the inactivity timer's pending task with interruption, then shuts down its
            // executor so no new tasks are accepted.
            future.cancel(true);
            timer.task = null;
        }
        timer.executor.shutdown();
        super.onDestroy();
        // quitSafely lets camera tasks already queued on the looper finish before the thread ends.
        this.cameraThread.quitSafely();
    }

    public final void startGroupLink() {
        String admin = RoleState.getInstance().role;
        if(!fromHasMode) {
            // Role mapping example: role 1 gives responder; role 2 with pendingCount 3 gives
            // sender and with 0 gives client; role 0 or any other value gives client. Role 2 with
            // a negative count changes nothing.
            if(role == 1) {
                RoleState state = RoleState.getInstance();
                synchronized (state) {
                    state.role = "role_responder";
                }
            } else if(role == 2) {
                if(pendingCount > 0) {
                    RoleState state = RoleState.getInstance();
                    synchronized (state) {
                        state.role = "role_sender";
                    }
                } else if(pendingCount == 0) {
                    RoleState.getInstance().setClientRole();
                }
            } else {
                RoleState.getInstance().setClientRole();
            }
        }

        // The same event id carries a different detail per role: 1 plus the session id, 2 plus the
        // SSID, or 4; no event is logged for any other role.
        if (RoleState.getInstance().isSender()) {
            EventQueue.addEvent(this, "MS-100-0003", "1-" + this.sessionId, 0L);
        } else if (RoleState.getInstance().isClient()) {
            EventQueue.addEvent(this, "MS-100-0003", "2-" + this.hotspotSsid, 0L);
        } else if (RoleState.getInstance().isResponder()) {
            EventQueue.addEvent(this, "MS-100-0003", "4", 0L);
        }

        int type = 0;
        // An empty hotspotType leaves the network type at 0.
        if (!TextUtils.isEmpty(this.hotspotType)) {
            type = Integer.valueOf(this.hotspotType).intValue();
        }
        // The second argument only records whether a password exists; the password itself travels
        // separately as the pwd extra.
        DmNetworkInfo networkInfo = new DmNetworkInfo(this.hotspotSsid, !TextUtils.isEmpty(this.hotspotPassword), this.hotspotAddress, type);
        if (!TextUtils.isEmpty(this.hotspotPort)) {
            try {
                // A port that fails to parse is ignored and the network info keeps the port it was
                // constructed with.
                networkInfo.port = Integer.parseInt(this.hotspotPort);
            } catch (Exception e) {
            }
        }
        EventQueue.addEvent(AppContext.app, "ZG-100-0008", "1", 0L);

        Intent intent = new Intent(this, GroupLinkActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("cmd", 1);
        bundle.putParcelable("user", networkInfo);
        bundle.putBoolean("fromScan", true);
        if (!TextUtils.isEmpty(this.hotspotPassword)) {
            bundle.putString("pwd", this.hotspotPassword);
        }

        intent.putExtras(bundle);
        this.startActivity(intent);
        String currentRole = RoleState.getInstance().role;
    }

    public Handler getHandler() {
        return this.decodeHandler;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag keeps a repeated surfaceCreated from posting a second camera start while one is
        // already active.
        if (!this.surfaceReady) {
            this.surfaceReady = true;
            this.cameraHandler.post(new CameraStartTask(this, holder));
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.surfaceReady = false;
        holder.removeCallback(this);
        if (this.decodeHandler != null) {
            // Mark the capture as finished before stopping the preview
            this.decodeHandler.state = 3;
            CameraManager manager = CameraManager.instance;
            Camera camera = manager.camera;
            if (camera != null && manager.previewing) {
                if (!manager.useOneShotPreview) {
                    // Removing the continuous preview callback before stopPreview stops further
                    // frames from reaching the decoder.
                    camera.setPreviewCallback(null);
                }
                manager.camera.stopPreview();
                PreviewFrameCallback previewCallback = manager.previewCallback;
                // Detaches the frame and autofocus callbacks from the decode handler that is about
                // to be discarded.
                previewCallback.handler = null;
                previewCallback.what = 0;
                AutoFocusHandler autoFocusCallback = manager.autoFocusCallback;
                autoFocusCallback.handler = null;
                autoFocusCallback.what = 0;
                manager.previewing = false;
            }
            // Pending decode results and requests are dropped so none are handled after teardown;
            // the quit message then goes to the decode thread's own handler.
            this.decodeHandler.removeMessages(R.id.decode_succeeded);
            this.decodeHandler.removeMessages(R.id.decode_failed);
            this.decodeHandler.removeMessages(R.id.decode);
            this.decodeHandler.removeMessages(R.id.auto_focus);
            this.decodeHandler.decodeThread.getHandler().sendEmptyMessage(R.id.quit);
            this.decodeHandler = null;
        }
        // The camera is released even when no decode handler existed, and the flashlight is
        // switched off before release.
        CameraManager manager = CameraManager.instance;
        if (manager.camera != null) {
            CameraUtil.setFlashlight(false);
            manager.camera.release();
            manager.camera = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder p1, int p2, int p3, int p4) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan;
    }

    public int getX() {
        return this.cropX;
    }

    public int getY() {
        return this.cropY;
    }

    public int getCropWidth() {
        return this.cropWidth;
    }

    public int getCropHeight() {
        return this.cropHeight;
    }

    public void setX(int x) {
        this.cropX = x;
    }

    public void setY(int y) {
        this.cropY = y;
    }

    public void setCropWidth(int width) {
        this.cropWidth = width;
    }

    public void setCropHeight(int height) {
        this.cropHeight = height;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is RESULT_OK; only a successful result for this one request code opens the group
        // link.
        if (requestCode == 30864 && resultCode == -1) {
            this.startGroupLink();
        }

    }

    /**
     * Returns the value of the first occurrence of param, trying "?param=" before "&param=". For
     * "x?a=1&b=2": param "a" gives "1", param "b" gives "2" because no "&" follows it, and a
     * missing param gives "".
     */
    public final String extractQueryParam(String url, String param) {
        String paramStr = "?" + param + "=";
        int index = url.indexOf(paramStr);
        if(index < 0) {
            paramStr = "&" + param + "=";
            index = url.indexOf(paramStr);
        }

        if(index < 0) {
            return "";
        } else {
            index += paramStr.length();
            int index2 = url.indexOf("&", index);
            if(index2 <= 0) {
                index2 = url.length();
            }

            return url.substring(index, index2);
        }
    }


}
