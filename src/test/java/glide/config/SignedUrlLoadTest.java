package glide.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import c.b.a.c_2;

/** Moments pictures load through SignedUrl: a re-signed URL of the same picture comes from the cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignedUrlLoadTest {
    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private String base;

    @Before
    public void startServer() throws Exception {
        Bitmap picture = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] body = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private BitmapDrawable load(String url) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(app);
        c_2.e(app).p(new SignedUrl(url)).J(view);
        long end = System.currentTimeMillis() + 10_000;
        while (view.getDrawable() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return (BitmapDrawable) view.getDrawable();
    }

    @Test
    public void resignedUrlIsServedFromTheCache() throws Exception {
        BitmapDrawable first = load(base + "/moments/p1.jpg?token=AAA&e=100");
        assertEquals(8, first.getBitmap().getWidth());
        assertEquals(6, first.getBitmap().getHeight());
        assertEquals(Color.RED, first.getBitmap().getPixel(3, 3));

        BitmapDrawable again = load(base + "/moments/p1.jpg?token=BBB&e=200");
        assertEquals(8, again.getBitmap().getWidth());
        assertEquals(1, requests.size());
        assertTrue(requests.get(0).contains("token=AAA"));

        load(base + "/moments/p2.jpg?token=AAA&e=100");
        assertEquals(2, requests.size());

        // the app's module puts the moments pictures in their own disk cache
        Application app = RuntimeEnvironment.getApplication();
        int cached = 0;
        for (File dir : new File[]{app.getExternalCacheDir(), app.getCacheDir()}) {
            String[] names = dir == null ? null : new File(dir, "CircleImages").list();
            cached += names == null ? 0 : names.length;
        }
        assertEquals(2, cached);
    }
}
