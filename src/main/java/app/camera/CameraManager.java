/*
 * Wraps the device camera. openDriver opens it and binds it to a SurfaceHolder. On the first
 * successful open only, it picks a preview size from the screen size and the camera's advertised
 * sizes, and stores it in the shared CameraConfig that PreviewFrameCallback later reads. Every
 * open then applies the preview size, flash settings, a zoom near 2.7x clamped to the camera's
 * limits, and a 90 degree display rotation. requestAutoFocus and requestPreviewFrame act only
 * while a camera is held and previewing is true; they hand a Handler and message code to the
 * callback objects, which post back once.
 */
package app.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import app.text.StringUtils2;
import common.framework.app.util.camera.CameraHelper;

import java.io.IOException;

/**
 * This object wraps the Camera service object.
 */
public class CameraManager {

	public static CameraManager instance;
	public static final int SDK_VERSION;

	static {
		// Stays 10000 if reading SDK_INT throws NumberFormatException, so the checks below then
		// act as on a very new platform: one-shot preview is on and the API 3 case is off.
		int sdkInt = 10000;
		try {
			sdkInt = Build.VERSION.SDK_INT;
		} catch (NumberFormatException nfe) {
		}
		SDK_VERSION = sdkInt;
	}

	public final CameraConfig configManager;
	public Camera camera;
	public boolean initialized;
	public boolean previewing;
	/**
	 * When true, each requestPreviewFrame registers a callback that the camera drops after one
	 * frame; otherwise PreviewFrameCallback unregisters itself on the first frame.
	 */
	public final boolean useOneShotPreview;
	public final PreviewFrameCallback previewCallback;
	/** Autofocus callbacks arrive here, and are dispatched to the Handler which requested them. */
	public final AutoFocusHandler autoFocusCallback;

	public CameraManager(Context context) {
		this.configManager = new CameraConfig(context);
		// One-shot preview callbacks are used above API level 3.
		this.useOneShotPreview = SDK_VERSION > 3;
		this.previewCallback = new PreviewFrameCallback(configManager, useOneShotPreview);
		this.autoFocusCallback = new AutoFocusHandler();
	}

	/*
	 * Prepares the camera to start previewing. Okay to call this or requestPreviewFrame multiple times.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		// The whole setup is skipped when a camera is already held, so repeated calls keep the
		// current configuration.
		if (this.camera == null) {
			this.camera = Camera.open();
			if (this.camera == null) {
				// Camera.open returns null when there is no back-facing camera; this is reported
				// as an IOException.
				throw new IOException();
			}

			try {
				this.camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				// The camera is released on failure so it is not left locked and the next call can
				// open it again.
				this.camera.release();
				this.camera = null;
				throw e;
			}
			// The preview size is chosen once per manager; later reopens reuse
			// config.previewResolution.
			if (!initialized) {
				initialized = true;
				CameraConfig config = this.configManager;
				Camera.Parameters initParameters = this.camera.getParameters();
				initParameters.getPreviewFormat();
				initParameters.get("preview-format");
				Display display = ((WindowManager) config.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				config.screenResolution = new Point(display.getWidth(), display.getHeight());
				Point screenResolutionForCamera = new Point();
				Point screenResolution = config.screenResolution;
				screenResolutionForCamera.x = screenResolution.x;
				screenResolutionForCamera.y = screenResolution.y;
				// Preview sizes are landscape, so swap the axes for a portrait screen.
				if (screenResolution.x < screenResolution.y) {
					screenResolutionForCamera.x = screenResolution.y;
					screenResolutionForCamera.y = screenResolution.x;
				}
				// The singular key is tried when the plural one is absent.
				String previewSizeValueString = initParameters.get("preview-size-values");
				if (previewSizeValueString == null) {
					previewSizeValueString = initParameters.get("preview-size-value");
				}
				Point bestPreviewSize = null;
				if (previewSizeValueString != null) {
					String[] previewSizes = CameraConfig.COMMA_PATTERN.split(previewSizeValueString);
					int diff = Integer.MAX_VALUE;
					int bestX = 0;
					int bestY = 0;
					// Chooses the size with the smallest summed x and y distance to the landscape
					// screen size, and stops early on an exact match. Example: for a target of
					// 800x480, 640x480 has diff 160 and 864x480 has diff 64, so 864x480 wins.
					// Entries without 'x' or with non-numeric parts are skipped.
					for (String previewSizeString : previewSizes) {
						String previewSize = previewSizeString.trim();
						int dimPosition = previewSize.indexOf('x');
						if (dimPosition >= 0) {
							int newX;
							int newY;
							try {
								newX = Integer.parseInt(previewSize.substring(0, dimPosition));
								newY = Integer.parseInt(previewSize.substring(dimPosition + 1));
							} catch (NumberFormatException nfe) {
								continue;
							}
							int newDiff = Math.abs(newX - screenResolutionForCamera.x) + Math.abs(newY - screenResolutionForCamera.y);
							if (newDiff == 0) {
								bestX = newX;
								bestY = newY;
								break;
							}
							if (newDiff < diff) {
								bestX = newX;
								bestY = newY;
								diff = newDiff;
							}
						}
					}
					// If nothing parsed, bestPreviewSize stays null and the fallback applies, so
					// an 854x480 target gives 848x480.
					if (bestX > 0 && bestY > 0) {
						bestPreviewSize = new Point(bestX, bestY);
					}
				}
				// Fall back to the screen size rounded down to a multiple of 8.
				config.previewResolution = bestPreviewSize == null
						? new Point(screenResolutionForCamera.x >> 3 << 3, screenResolutionForCamera.y >> 3 << 3)
						: bestPreviewSize;
			}

			// Fresh parameters are read on every open, so the settings below are reapplied after
			// each reopen even though the size was picked once.
			Camera.Parameters parameters = this.camera.getParameters();
			Point previewResolution = this.configManager.previewResolution;
			parameters.setPreviewSize(previewResolution.x, previewResolution.y);
			// One device model on API level 3 gets flash-value 1, and all others get 2; flash mode
			// is forced off either way.
			if (Build.MODEL.contains("Behold II") && SDK_VERSION == 3) {
				parameters.set("flash-value", 1);
			} else {
				parameters.set("flash-value", 2);
			}
			parameters.set("flash-mode", "off");

			String zoomSupportString = parameters.get("zoom-supported");
			// A missing zoom-supported key is treated as supported.
			if (zoomSupportString == null || Boolean.parseBoolean(zoomSupportString)) {
				// Zoom values are kept in tenths.
				int tenDesiredZoom = 27;
				String maxZoomString = parameters.get("max-zoom");
				if (maxZoomString != null) {
					try {
						// max-zoom is a factor, so 4.0 becomes 40 tenths; the target of 27 is
						// lowered only when the maximum is smaller.
						int tenMaxZoom = (int) (Double.parseDouble(maxZoomString) * 10.0);
						if (27 > tenMaxZoom) {
							tenDesiredZoom = tenMaxZoom;
						}
					} catch (NumberFormatException nfe) {
						StringUtils2.logJoined("Bad max-zoom: ", maxZoomString, CameraConfig.TAG);
					}
				}
				String takingPictureZoomMaxString = parameters.get("taking-picture-zoom-max");
				if (takingPictureZoomMaxString != null) {
					try {
						// This value is read as already being in tenths, and like max-zoom it can
						// only lower the target.
						int tenMaxZoom = Integer.parseInt(takingPictureZoomMaxString);
						if (tenDesiredZoom > tenMaxZoom) {
							tenDesiredZoom = tenMaxZoom;
						}
					} catch (NumberFormatException nfe) {
						StringUtils2.logJoined("Bad taking-picture-zoom-max: ", takingPictureZoomMaxString, CameraConfig.TAG);
					}
				}
				String motZoomValuesString = parameters.get("mot-zoom-values");
				if (motZoomValuesString != null) {
					String[] motZoomValues = CameraConfig.COMMA_PATTERN.split(motZoomValuesString);
					int tenBestValue = 0;
					boolean parsed = true;
					// Picks the listed value closest to the target, starting from 0. Example: with
					// values 1.0,2.0,3.0 and a target of 27, 30 (diff 3) beats 20 (diff 7). A
					// single unparsable entry discards the list and keeps the previous target.
					for (String motZoomValue : motZoomValues) {
						String stringValue = motZoomValue.trim();
						double value;
						try {
							value = Double.parseDouble(stringValue);
						} catch (NumberFormatException nfe) {
							parsed = false;
							break;
						}
						int tenValue = (int) (10.0 * value);
						if (Math.abs(tenDesiredZoom - tenValue) < Math.abs(tenDesiredZoom - tenBestValue)) {
							tenBestValue = tenValue;
						}
					}
					if (parsed) {
						tenDesiredZoom = tenBestValue;
					}
				}
				String motZoomStepString = parameters.get("mot-zoom-step");
				if (motZoomStepString != null) {
					try {
						// Rounds the target down to a multiple of the step: a step of 0.5 gives 5,
						// so 27 becomes 25. Steps of 1 tenth or below are skipped, which also
						// keeps zero out of the modulo.
						int tenZoomStep = (int) (Double.parseDouble(motZoomStepString.trim()) * 10.0);
						if (tenZoomStep > 1) {
							tenDesiredZoom -= tenDesiredZoom % tenZoomStep;
						}
					} catch (NumberFormatException nfe) {
						// Ignore the exception here.
					}
				}
				// zoom is written as a factor, so 25 becomes "2.5", and only when the camera
				// advertised a range or value list; taking-picture-zoom stays in tenths.
				if (maxZoomString != null || motZoomValuesString != null) {
					parameters.set("zoom", String.valueOf(tenDesiredZoom / 10.0));
				}
				if (takingPictureZoomMaxString != null) {
					parameters.set("taking-picture-zoom", tenDesiredZoom);
				}
			}

			// setParameters comes after every edit above so they all take effect in a single call.
			this.camera.setDisplayOrientation(90);
			this.camera.setParameters(parameters);
			CameraHelper.setEnabled(true);
		}
	}

	public void requestAutoFocus(Handler handler, int what) {
		// The handler and code are stored on the shared callback before autoFocus starts, so the
		// result reaches the latest requester.
		if (this.camera != null && previewing) {
			this.autoFocusCallback.handler = handler;
			this.autoFocusCallback.what = what;
			try {
				camera.autoFocus(autoFocusCallback);
			} catch (Exception ex) {
				// Cancel the pending auto-focus when starting it failed.
				try {
					camera.cancelAutoFocus();
				} catch (Exception iex) {
					// Ignore the exception here.
				}
			}
		}
	}

	/**
	 * Asks the camera hardware to send next preview frame to the specified Handler.
	 * @param handler The handler to send message back.
	 * @param what What code to put in the message. Return messages with this code.
	 */
	public void requestPreviewFrame(Handler handler, int what) {
		// Any handler still waiting is overwritten, so only the latest request receives the frame.
		if (this.camera != null && previewing) {
			this.previewCallback.handler = handler;
			this.previewCallback.what = what;
			if (useOneShotPreview) {
				this.camera.setOneShotPreviewCallback(previewCallback);
			} else {
				this.camera.setPreviewCallback(previewCallback);
			}
		}
	}

}
