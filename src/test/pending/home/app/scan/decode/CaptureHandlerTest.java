package app.scan.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivanix.zapyago.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenbezo.minishare.ui.activity.comm.scan.ScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptureHandlerTest {

    /** A camera frame that holds a QR code is decoded off the main thread and its text is shown. */
    @Test
    public void frameWithCodeShowsItsText() throws Exception {
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        int size = 240;
        BitMatrix matrix = new QRCodeWriter().encode("hello scan", BarcodeFormat.QR_CODE, size, size);
        byte[] frame = new byte[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                frame[y * size + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        activity.setX(0);
        activity.setY(0);
        activity.setCropWidth(size);
        activity.setCropHeight(size);
        if (activity.decodeHandler == null) {
            activity.decodeHandler = new CaptureHandler(activity);
        }
        CaptureHandler capture = activity.decodeHandler;
        capture.decodeThread.getHandler().obtainMessage(R.id.decode, size, size, frame).sendToTarget();
        long end = System.currentTimeMillis() + 10000;
        while (activity.messageDialog == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(activity.messageDialog);
        assertTrue(activity.messageDialog.isShowing());
        // after a success the capture loop is idle again, ready for the next request
        assertEquals(2, capture.state);
    }
}
