/*
 * Drives one android.hardware.Camera and runs open, release, repeated autofocus and torch
 * switching as messages on its own HandlerThread. Message 0 opens and configures the camera chosen
 * by cameraId and reports through openCallback, 1 stops the preview and releases the camera, 2
 * autofocuses and reposts itself, and 3 and 4 set the torch on or off, opening the camera first
 * when needed. startPreview and stopPreviewIfRunning run on the caller's thread and toggle
 * previewing, which also gates the autofocus loop. Frames arrive in onPreviewFrame, are kept in
 * previewBuffer and are passed to previewFrameListener.
 */
package com.zenbezo.minishare.manager.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import common.framework.app.util.camera.CameraHelper;

import java.io.IOException;

public class DmCameraManager implements SurfaceHolder.Callback, Camera.AutoFocusCallback, Camera.PreviewCallback, Camera.PictureCallback {

    public static final String TAG = DmCameraManager.class.getSimpleName();

    /**
     * Stays -1 until openCamera fills it from the cached front or back id; message 0 passes it to
     * Camera.open.
     */
    public int cameraId = -1;
    public Camera camera;
    /**
     * requestedFront is the facing openCamera asked for; currentFront copies it only once
     * Camera.open succeeds, and openCamera reads currentFront to pick the next facing.
     */
    public boolean requestedFront = true;
    public boolean currentFront = true;
    public SurfaceHolder surfaceHolder;
    public int displayOrientation;
    public int previewFps;
    public int previewFormat = -1;
    public boolean previewing;
    public Camera.Size previewSize;
    public byte[] previewBuffer;
    public boolean isAutoFocusAtPreview;
    public long autoFocusInterval = 5000;
    public boolean useDefaultPreviewFps;
    public int jpegQuality = 100;
    /**
     * One-shot: message 0 clears it in its finally block, so it fires at most once per open
     * attempt.
     */
    public CameraStateListener openCallback;
    public HandlerThread cameraThread;
    public Handler handler;
    public PreviewFrameListener previewFrameListener;
    public PictureListener pictureListener;

    public interface PictureListener {
        void onPictureData(byte[] bArr);
    }

    public interface PreviewFrameListener {
        void onFrame(byte[] bArr);
    }

    public DmCameraManager() {
        // Each manager starts its own thread; the handler below is bound to its looper, so every
        // message runs there in posting order.
        this.cameraThread = new HandlerThread("MiniShareCamera");
        this.cameraThread.start();
        this.handler = new Handler(this.cameraThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        try {
                            // An already open camera skips configuration and just reports success
                            // below.
                            if (camera == null) {
                                camera = Camera.open(cameraId);
                                // A null return is reported as failure; the finally block still
                                // clears the callback.
                                if (camera == null) {

                                    if (openCallback != null) {
                                        openCallback.onCameraState(false);
                                        return;
                                    }
                                    return;
                                }
                                currentFront = requestedFront;
                                Camera.Parameters params = camera.getParameters();

                                displayOrientation = CameraHelper.getDisplayOrientation(cameraId);
                                // The fps mode, preview size and JPEG quality are read only here,
                                // so changing them later takes effect on the next open.
                                if (useDefaultPreviewFps) {
                                    int[] fpsRange = new int[2];
                                    params.getPreviewFpsRange(fpsRange);
                                    // Camera fps ranges are scaled by 1000, so a current range of
                                    // 15000..30000 yields a previewFps of 22500.
                                    previewFps = (fpsRange[0] + fpsRange[1]) / 2;
                                } else {
                                    // Takes the first supported range in the order the device
                                    // lists it, applies it, and averages its bounds the same way.
                                    int[] fpsRange = (int[]) params.getSupportedPreviewFpsRange().get(0);
                                    previewFps = (fpsRange[0] + fpsRange[1]) / 2;
                                    params.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
                                }

                                // The size chosen by CameraHelper is applied and kept in
                                // previewSize for getPreviewWidth and getPreviewHeight.
                                previewSize = CameraHelper.choosePreviewSize(params);
                                params.setPreviewSize(previewSize.width, previewSize.height);
                                previewFormat = params.getPreviewFormat();
                                params.setJpegQuality(jpegQuality);
                                camera.setParameters(params);

                                if (openCallback != null) {
                                    openCallback.onCameraState(true);
                                    return;
                                }
                                return;
                            }

                            if (openCallback != null) {
                                openCallback.onCameraState(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            if (openCallback != null) {
                                openCallback.onCameraState(false);
                            }
                        } finally {
                            openCallback = null;
                        }
                        break;
                    case 1:
                        // The preview is stopped before release; the buffer, the previewing flag
                        // and pictureListener are cleared even when no camera was open.
                        if (camera != null) {
                            stopPreviewIfRunning(DmCameraManager.this);
                            camera.release();
                            camera = null;
                        }
                        previewBuffer = null;
                        previewing = false;
                        pictureListener = null;
                        break;
                    case 2:
                        try {
                            if (camera != null) {
                                camera.autoFocus(DmCameraManager.this);
                                // Reposts itself, so autofocus repeats until removeMessages(2), a
                                // closed camera or an exception ends the loop.
                                sendEmptyMessageDelayed(2, autoFocusInterval);
                                return;
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    case 3:
                        openCamera(true);
                        break;
                    case 4:
                        openCamera(false);
                        break;
                    default:

                }
            }

            /**
             *
             * @param on torch on
             */
            private void openCamera(boolean on) {
                // With no camera open, it installs a callback that sets the torch after a
                // successful open and then posts message 0. With a camera already open, only a
                // front-facing one gets the torch change, and a back-facing one is left as it is.
                if (camera == null) {
                    openCallback = new CameraStateListener() {
                        @Override
                        public void onCameraState(boolean opened) {
                            if (opened) {
                                setTorch(on);
                            }
                        }
                    };
                    // camera ids are looked up once and cached in CameraHelper
                    if (currentFront) {
                        requestedFront = true;
                        int frontId;
                        // The lock on CameraHelper.class makes the -1 check, the lookup and the
                        // cache write one step for any code that locks the same class.
                        synchronized (CameraHelper.class) {
                            if (CameraHelper.frontCameraId == -1) {
                                CameraHelper.frontCameraId = CameraHelper.findCameraId(true);
                            }
                            frontId = CameraHelper.frontCameraId;
                        }
                        cameraId = frontId;
                    } else {
                        requestedFront = false;
                        int backId;
                        synchronized (CameraHelper.class) {
                            if (CameraHelper.backCameraId == -1) {
                                CameraHelper.backCameraId = CameraHelper.findCameraId(false);
                            }
                            backId = CameraHelper.backCameraId;
                        }
                        cameraId = backId;
                    }
                    // Posted rather than run inline, so the open happens after this message
                    // returns, on the same thread.
                    handler.sendEmptyMessage(0);
                    return;
                } else if (currentFront) {
                    setTorch(on);
                    return;
                } else {
                    return;
                }
            }

            // When no preview is running, it runs a preview without a frame listener for about 50
            // ms and then stops it; the sleep blocks the camera thread. A null camera or a
            // rejected flash mode ends in the catch, which only prints the trace.
            private void setTorch(boolean on) {
                try {
                    Camera.Parameters params = camera.getParameters();
                    if (on) {
                        params.setFlashMode("torch");
                    } else {
                        params.setFlashMode("off");
                    }
                    camera.setParameters(params);

                    if (!previewing) {
                        startPreview(null);
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        stopPreviewIfRunning(DmCameraManager.this);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();

                }
            }
        };
    }

    /**
     * Does nothing when no camera is open or a preview is already running; otherwise it records
     * the frame listener, attaches surfaceHolder, sets the orientation and starts frames flowing
     * to onPreviewFrame.
     */
    public void startPreview(PreviewFrameListener previewFrameListener) {
        if (camera == null) {

            return;
        } else if (previewing) {

            return;
        } else {
            this.previewFrameListener = previewFrameListener;
            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
                previewing = false;
            }
            camera.setDisplayOrientation(displayOrientation);
            camera.setPreviewCallback(this);
            camera.startPreview();
            if (isAutoFocusAtPreview) {
                handler.sendEmptyMessage(2);
            }
            previewing = true;
        }
    }

    public Point getCameraResolution() {
        throw null;
    }

    /**
     * previewSize is null until message 0 has configured a camera, so this throws
     * NullPointerException before that.
     */
    public int getPreviewWidth() {
        return previewSize.width;
    }

    public int getPreviewHeight() {
        return previewSize.height;
    }

    public int getPreviewFormat() {
        return previewFormat;
    }

    public byte[] getPreviewBuffer() {
        return previewBuffer;
    }

    public int getPreviewFps() {
        return previewFps;
    }

    /**
     * Turning it off cancels pending autofocus messages; turning it on during a preview starts the
     * loop now, and turning it on without a preview only sets the flag, so startPreview starts the
     * loop later.
     */
    public void setIsAutoFocusAtPreview(boolean isAuto) {

        if (isAutoFocusAtPreview && !isAuto) {
            handler.removeMessages(2);
        } else if (!isAutoFocusAtPreview && isAuto && previewing) {
            handler.sendEmptyMessage(2);
        }
        isAutoFocusAtPreview = isAuto;
    }

    public void setUseDefaultPreviewFps(boolean useDefaultFps) {

        useDefaultPreviewFps = useDefaultFps;
    }

    public void setAutoFocusAtPreviewInterval(long autoFocusInterval) {

        this.autoFocusInterval = autoFocusInterval;
    }

    public long getAutoFocusAtPreviewInterval() {
        return autoFocusInterval;
    }

    public void setJpegQuality(int jpegQuality) {

        this.jpegQuality = jpegQuality;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    /**
     * The surface callbacks in this class are empty, so the holder is simply stored for
     * startPreview to attach.
     */
    public void setPreviewSurface(SurfaceView surfaceView) {
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera1) {

    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera1) {


        if (data != null && data.length > 0 && this.pictureListener != null) {
            pictureListener.onPictureData(data);
        }
    }

    /**
     * Static and given the manager explicitly; it clears the frame callback before stopping,
     * cancels the autofocus loop, and drops previewFrameListener even when no preview was running.
     */
    public static void stopPreviewIfRunning(DmCameraManager dmCameraManager) {
        if (dmCameraManager.previewing) {
            dmCameraManager.camera.setPreviewCallback(null);
            dmCameraManager.camera.stopPreview();
            dmCameraManager.previewing = false;
            dmCameraManager.handler.removeMessages(2);
        }
        dmCameraManager.previewFrameListener = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera1) {
        // Keeps the latest frame array as delivered, replacing the previous one, before passing it
        // on.
        previewBuffer = data;

        if (previewFrameListener != null) {
            previewFrameListener.onFrame(data);
        }
    }

    /**
     * Receives true when message 0 has an open, configured camera, and false when opening failed.
     */
    public interface CameraStateListener {
        void onCameraState(boolean z);
    }
}
