package app.upload2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.net.ServerConfig;

import backend.upload.UploadStoreServer;

import com.qiniu.android.storage.Configuration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Pictures go up to the cloud store (its stand-in on loopback) and come back as their URLs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QiniuUploaderTest {
    private UploadStoreServer server;

    @Before
    public void setUp() throws Exception {
        server = new UploadStoreServer();
        server.start();
        // the settings that point the backend and the store's upload host at this machine
        ServerConfig.backend = server.baseUrl();
        Configuration.defaultUploadHost = server.baseUrl();
        QiniuUploader.instance = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static File picture(File dir, String name, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void uploadedPicturesComeBackAsTheirUrlsInOrder() throws Exception {
        File dir = Files.createTempDirectory("pics").toFile();
        File a = picture(dir, "a.jpg", 40000);
        File b = picture(dir, "b.png", 1234);
        final AtomicReference<List<String>> urls = new AtomicReference<>();
        QiniuUploader.getInstance().upload(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath()), 2,
                new QiniuUploader.UploadCallback<List<String>>() {
                    @Override
                    public void onSuccess(List<String> u, int state) {
                        urls.set(u);
                    }

                    @Override
                    public void onError(int state) {
                        urls.set(Arrays.asList("error " + state));
                    }
                });

        long end = System.currentTimeMillis() + 20000;
        while (urls.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no upload result", urls.get());
        assertEquals(2, urls.get().size());
        assertArrayEquals(Files.readAllBytes(a.toPath()), fetch(urls.get().get(0)));
        assertArrayEquals(Files.readAllBytes(b.toPath()), fetch(urls.get().get(1)));
    }
}
