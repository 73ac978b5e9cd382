package com.zenbezo.minishare.ui.activity.groupchat;

import static com.zenbezo.minishare.ui.activity.localfile.FileSelectActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brivanix.zapyago.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SingleImagePreviewActivityTest {
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** A chat picture opens full screen from its URL; the spinner goes once it shows, a spread zooms it, a drag moves it, and back closes it. */
    @Test
    public void showsThePictureFromItsUrl() throws Exception {
        Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] body = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleImagePreviewActivity.class)
                .putExtra("preview_type", "image_url")
                .putExtra("preview_value", "http://127.0.0.1:" + server.getAddress().getPort() + "/chat/p.png");
        SingleImagePreviewActivity activity = Robolectric.buildActivity(SingleImagePreviewActivity.class, intent).setup().get();
        View spinner = activity.previewFragment.getView().findViewById(R.id.progressbar);
        settle(() -> spinner.getVisibility() == View.GONE);
        Bitmap shown = ((BitmapDrawable) activity.previewFragment.photoView.getDrawable()).getBitmap();
        assertEquals(Color.GREEN, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertEquals(View.VISIBLE, activity.previewFragment.photoView.getVisibility());

        // A two-finger spread about the picture's middle zooms it there, and a drag then moves it.
        View photo = activity.previewFragment.photoView;
        View screen = activity.getWindow().getDecorView();
        int[] at = new int[2];
        photo.getLocationInWindow(at);
        float x = at[0] + photo.getWidth() / 2f, y = at[1] + photo.getHeight() / 2f;
        float[] fitted = values(photo);
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, x - 100, y));
        screen.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 100, y, x + 100, y));
        for (int i = 1; i <= 6; i++) {
            screen.dispatchTouchEvent(touch(t, t + 10 + i * 20, MotionEvent.ACTION_MOVE, x - 100 - i * 10, y, x + 100 + i * 10, y));
        }
        screen.dispatchTouchEvent(touch(t, t + 150, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 160, y, x + 160, y));
        screen.dispatchTouchEvent(touch(t, t + 160, MotionEvent.ACTION_UP, x - 160, y));
        float[] zoomed = values(photo);
        assertTrue(zoomed[Matrix.MSCALE_X] > 1.3f * fitted[Matrix.MSCALE_X]);
        assertEquals(zoomed[Matrix.MSCALE_X], zoomed[Matrix.MSCALE_Y], 0.001f);
        t += 1000;
        for (int i = 0; i <= 5; i++) {
            screen.dispatchTouchEvent(touch(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x + i * 10, y));
        }
        screen.dispatchTouchEvent(touch(t, t + 120, MotionEvent.ACTION_UP, x + 50, y));
        assertEquals(zoomed[Matrix.MTRANS_X] + 50, values(photo)[Matrix.MTRANS_X], 0.01f);

        activity.previewFragment.getView().findViewById(R.id.goback).performClick();
        assertTrue(activity.isFinishing());
    }

    private static float[] values(View photo) {
        float[] values = new float[9];
        ((ImageView) photo).getImageMatrix().getValues(values);
        return values;
    }

    /** A touch with one pointer per x, y pair. */
    private static MotionEvent touch(long down, long time, int action, float... xy) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < props.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, time, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
