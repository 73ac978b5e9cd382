package app.camera;

import android.content.Context;
import android.graphics.Point;

import java.util.regex.Pattern;

/**
 * Related configuration of camera.
 *
 */
public final class CameraConfig {
	public static final String TAG = "b";
	//Splits comma-separated camera parameter values.
	public static final Pattern COMMA_PATTERN = Pattern.compile(",");
	//The context of application.
	public final Context context;

	//The point of screen resolution.
	public Point screenResolution;
	//The point of resolution of preview window for camera.
	public Point previewResolution;
	
	/**
	 * Both resolutions stay null until CameraManager.openDriver fills them on the first open.
	 */
	public CameraConfig(Context context) {
		this.context = context;
	}

}
