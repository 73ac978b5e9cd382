package com.zenbezo.minishare.ui.activity.groupchat;

import static com.zenbezo.minishare.ui.activity.localfile.FileSelectActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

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

    /** A chat picture opens full screen from its URL; the spinner goes once it shows, and back closes it. */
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

        activity.previewFragment.getView().findViewById(R.id.goback).performClick();
        assertTrue(activity.isFinishing());
    }
}
