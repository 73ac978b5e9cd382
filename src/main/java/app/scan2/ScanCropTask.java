/*
 * Maps the on-screen crop frame into camera preview coordinates on the UI thread, or shows that
 * the camera could not be opened when no resolution is given.
 */
package app.scan2;

import android.graphics.Point;
import android.widget.Toast;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.comm.scan.ScanActivity;

public class ScanCropTask implements Runnable {
    public final ScanActivity activity;
    public final Point point;

    public ScanCropTask(ScanActivity scanActivity, Point point2) {
        this.activity=scanActivity;
        this.point=point2;
    }
    @Override
    public void run() {
        Point point2 = point;
        if (point2 == null) {
            // 1 is Toast.LENGTH_LONG.
            Toast.makeText(activity, R.string.scan_open_camera_fail_desc, 1).show();
            return;
        }
        int height = point2.y;
        int width = point2.x;
        // The preview's y size is scaled against the container width and its x size against the
        // container height, treating the preview as rotated relative to the screen. Multiplying
        // before dividing keeps integer precision. Example: with a preview of x 1920 and y 1080
        // and a container 1080 wide, a crop left of 270 gives 270*1080/1080 = 270.
        int left = activity.cropLayout.getLeft() * height / activity.captureContainer.getWidth();
        int top = activity.cropLayout.getTop() * width / activity.captureContainer.getHeight();
        int height2 = activity.cropLayout.getWidth() * height / activity.captureContainer.getWidth();
        int width2 = activity.cropLayout.getHeight() * width / activity.captureContainer.getHeight();
        activity.setX(left);
        activity.setY(top);
        activity.setCropWidth(height2);
        activity.setCropHeight(width2);
    }
}
