package app.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The scanner's camera: open, preview frames and autofocus, as CaptureHandler drives them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraManagerTest {
    private static final int DECODE = 1;
    private static final int FOCUS = 2;

    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(Message.obtain(msg));
        }
    };

    private CameraManager openAndPreview() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CameraManager cm = new CameraManager(app);
        cm.openDriver(new SurfaceView(app).getHolder());
        // as CaptureHandler does once the driver is open
        cm.camera.startPreview();
        cm.previewing = true;
        return cm;
    }

    @Test
    public void openSendsOnePreviewFrameAndDelaysTheFocusResult() throws Exception {
        CameraManager cm = openAndPreview();
        Point screen = cm.configManager.screenResolution;
        Point preview = cm.configManager.previewResolution;
        // the camera offers 320x240 and 640x480; against the landscape screen (470x320) the
        // nearest by |dx|+|dy| is 320x240
        assertEquals(new Point(470, 320), new Point(Math.max(screen.x, screen.y), Math.min(screen.x, screen.y)));
        assertEquals(new Point(320, 240), preview);
        Camera.Parameters p = cm.camera.getParameters();
        assertEquals(320, p.getPreviewSize().width);
        assertEquals(240, p.getPreviewSize().height);
        assertEquals("off", p.get("flash-mode"));
        assertEquals(90, shadowOf(cm.camera).getDisplayOrientation());

        byte[] frame = {1, 2, 3};
        cm.requestPreviewFrame(handler, DECODE);
        shadowOf(cm.camera).invokePreviewCallback(frame);
        shadowOf(cm.camera).invokePreviewCallback(new byte[]{9});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, messages.size());
        Message m = messages.get(0);
        assertEquals(DECODE, m.what);
        assertEquals(preview.x, m.arg1);
        assertEquals(preview.y, m.arg2);
        assertArrayEquals(frame, (byte[]) m.obj);

        cm.requestAutoFocus(handler, FOCUS);
        assertTrue(shadowOf(cm.camera).hasRequestedAutoFocus());
        shadowOf(cm.camera).invokeAutoFocusCallback(true, cm.camera);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals(1, messages.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(2, messages.size());
        assertEquals(FOCUS, messages.get(1).what);
        assertEquals(Boolean.TRUE, messages.get(1).obj);
        // one result per request
        assertNull(cm.autoFocusCallback.handler);
    }

    @Test
    public void nothingIsRequestedBeforeThePreviewRuns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CameraManager cm = new CameraManager(app);
        cm.requestPreviewFrame(handler, DECODE);
        cm.requestAutoFocus(handler, FOCUS);
        cm.openDriver(new SurfaceView(app).getHolder());
        Camera first = cm.camera;
        cm.requestAutoFocus(handler, FOCUS);
        assertFalse(shadowOf(cm.camera).hasRequestedAutoFocus());
        assertNull(cm.previewCallback.handler);
        // a second open keeps the camera it holds
        cm.openDriver(new SurfaceView(app).getHolder());
        assertSame(first, cm.camera);
    }
}
