package app.upload2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.event.job.AppHelper;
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
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pictures go up to the cloud store (its stand-in on loopback) and come back as their URLs. */
@RunWith(RobolectricTestRunner.class)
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

    private static QiniuUploader.UploadCallback<String> into(final AtomicReference<String> url) {
        return new QiniuUploader.UploadCallback<String>() {
            @Override
            public void onSuccess(String u, int state) {
                url.set(u);
            }

            @Override
            public void onError(int state) {
                url.set("error " + state);
            }
        };
    }

    /** The profile's avatar (a file) and a comment's picture (bytes) each go up and come back as a URL. */
    @Test
    public void avatarFileAndCommentBytesComeBackAsTheirUrls() throws Exception {
        File avatar = picture(Files.createTempDirectory("pics").toFile(), "me.jpg", 3000);
        byte[] png = new byte[777];
        new Random(7).nextBytes(png);
        QiniuUploader uploader = QiniuUploader.getInstance();
        AtomicReference<String> fileUrl = new AtomicReference<>();
        AtomicReference<String> bytesUrl = new AtomicReference<>();
        uploader.urlCallback = into(fileUrl);
        uploader.bytesCallback = into(bytesUrl);
        AppHelper.checkUploadFile(avatar.getAbsolutePath(), "avatar1.jpg", 1, new FileUploadTask(uploader, avatar, "avatar1.jpg"));
        AppHelper.getRequest(String.format(Locale.US, AppHelper.buildUrl("/v3/upload/check?fsize=%s&key=%s&p=%s&t=%s"),
                png.length, "comment1.jpg", 1, 2), new BytesUploadTask(uploader, png, "comment1.jpg"));

        long end = System.currentTimeMillis() + 20000;
        while ((fileUrl.get() == null || bytesUrl.get() == null) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertArrayEquals(Files.readAllBytes(avatar.toPath()), fetch(fileUrl.get()));
        assertArrayEquals(png, fetch(bytesUrl.get()));
    }
}
