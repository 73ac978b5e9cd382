package app.scan.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.SurfaceHolder;

import app.camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenbezo.minishare.ui.activity.comm.scan.ScanActivity;
import com.zenbezo.minishare.ui.activity.group.GroupLinkActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class CaptureHandlerTest {

    /**
     * The scan screen as the radar opens it: once its surface is up the camera starts and the crop
     * frame is mapped onto the preview; a camera frame that shows a group's QR code inside the
     * frame is decoded off the main thread and opens the link screen.
     */
    @Test
    public void cameraFrameWithGroupCodeOpensLinkScreen() throws Exception {
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.cropLayout.isShown() && activity.cropLayout.getWidth() > 0);
        SurfaceHolder holder = activity.surfaceView.getHolder();
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        long end = System.currentTimeMillis() + 10000;
        while ((activity.decodeHandler == null || activity.getCropWidth() == 0) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.getCropWidth() > 0 && activity.getCropHeight() > 0);

        // a landscape preview frame (Y plane) with the code in its middle, where the crop frame lies
        Point preview = CameraManager.instance.configManager.previewResolution;
        int size = Math.min(activity.getCropWidth(), activity.getCropHeight()) * 3 / 4;
        BitMatrix matrix = new QRCodeWriter().encode("http://127.0.0.1/q?u=s1&sid=My%20Group&t=1&m=0&ip=127.0.0.1",
                BarcodeFormat.QR_CODE, size, size);
        byte[] frame = new byte[preview.x * preview.y * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        int left = (preview.x - size) / 2;
        int top = (preview.y - size) / 2;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                frame[(top + y) * preview.x + left + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(CameraManager.instance.camera).invokePreviewCallback(frame);
        Intent link = null;
        while (link == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
                if (GroupLinkActivity.class.getName().equals(i.getComponent().getClassName())) {
                    link = i;
                }
            }
        }
        assertNotNull(link);
        // after a success the capture loop is idle again, ready for the next request
        assertEquals(2, activity.decodeHandler.state);
    }
}
