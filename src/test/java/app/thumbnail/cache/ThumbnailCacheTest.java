package app.thumbnail.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Looper;
import android.widget.ImageView;

import app.event.job.AppHelper;
import app.transfer.DeviceInfo;
import app.transfer.Peer;
import image.cache.ImageCaches;
import image.loader.WeakBitmapDrawable;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Thumbnails into list views through the program's caches: placeholder, memory, disk, avatars by URL. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailCacheTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        if (LruBitmapCache.getInstance() != null) {
            LruBitmapCache.getInstance().lruCache.evictAll();
        }
    }

    private static byte[] png(int w, int h, int color) {
        Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Bitmap shown(ImageView view) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (view.getDrawable() instanceof WeakBitmapDrawable && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(view.getDrawable() instanceof WeakBitmapDrawable);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void waitFor(File file) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!(file.exists() && file.length() > 0) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    /** A picture shows over its placeholder, is saved to the disk cache, then comes from memory; an edited file is reloaded. */
    @Test
    public void pictureThumbnailGoesThroughMemoryAndDiskCaches() throws Exception {
        File picture = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(png(400, 200, Color.RED));
        }
        picture.setLastModified(1_000_000L);
        ThumbnailCache<File> cache = ImageCaches.getEncryptedFileCache();
        ImageView view = new ImageView(app);
        AppHelper.displayImage(view, picture, cache, null);
        assertTrue(view.getDrawable() instanceof WeakBitmapDrawable);
        Bitmap first = shown(view);
        assertEquals(cache.thumbWidth, first.getWidth());
        assertEquals(cache.thumbHeight, first.getHeight());
        assertEquals(Color.RED, first.getPixel(first.getWidth() / 2, first.getHeight() / 2));

        File onDisk = new File(cache.getCacheFilePath(picture));
        assertTrue(onDisk.getName().endsWith("_1000000"));
        waitFor(onDisk);
        assertEquals(cache.thumbWidth, BitmapFactory.decodeFile(onDisk.getPath()).getWidth());

        ImageView again = new ImageView(app);
        AppHelper.displayImage(again, picture, cache, null);
        assertSame(first, ((BitmapDrawable) again.getDrawable()).getBitmap());

        // an edited file has a new key: the old disk entry goes and the new one is written
        picture.setLastModified(2_000_000L);
        ImageView edited = new ImageView(app);
        AppHelper.displayImage(edited, picture, cache, null);
        shown(edited);
        assertFalse(onDisk.exists());
        waitFor(new File(cache.getCacheFilePath(picture)));
        assertTrue(new File(cache.getCacheFilePath(picture)).exists());
    }

    /** A member's avatar comes from its HTTP server once; the next view takes it from memory. */
    @Test
    public void avatarLoadsFromThePeerOnce() throws Exception {
        byte[] body = png(64, 64, Color.BLUE);
        AtomicInteger requests = new AtomicInteger();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/avatar.jpg", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Peer peer = new Peer(new DeviceInfo(Build.MODEL));
        peer.ipAddress = "127.0.0.1";
        peer.httpPort = server.getAddress().getPort();

        ThumbnailCache<Peer> cache = ImageCaches.getAvatarCache();
        ImageView view = new ImageView(app);
        AppHelper.displayImage(view, peer, cache, null);
        Bitmap avatar = shown(view);
        assertEquals(cache.thumbWidth, avatar.getWidth());
        assertEquals(Color.BLUE, avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2));

        ImageView again = new ImageView(app);
        AppHelper.displayImage(again, peer, cache, null);
        assertNotNull(again.getDrawable());
        assertSame(avatar, ((BitmapDrawable) again.getDrawable()).getBitmap());
        assertEquals(1, requests.get());
    }

    /** An APK file's thumbnail is the app icon read from the package, cut to the cache's size. */
    @Test
    public void apkThumbnailIsItsIcon() throws Exception {
        // the app's own resource package stands in for a received APK
        File apk = new File(app.getCacheDir(), "received.apk");
        java.nio.file.Files.copy(new File("target/resources.ap_").toPath(), apk.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        ThumbnailCache<File> cache = ImageCaches.getEncryptedFileCache();
        ImageView view = new ImageView(app);
        AppHelper.displayImage(view, apk, cache, null);
        Bitmap icon = shown(view);
        assertEquals(cache.thumbWidth, icon.getWidth());
    }

    /** A video file's thumbnail is a frame from its middle, cut to the cache's size. */
    @Test
    public void videoThumbnailIsAFrame() throws Exception {
        File video = new File(app.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[16]);
        }
        Bitmap frame = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GREEN);
        String path = video.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "90");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(path, 1_000_000L, frame);
        ThumbnailCache<File> cache = ImageCaches.getEncryptedFileCache();
        ImageView view = new ImageView(app);
        AppHelper.displayImage(view, video, cache, null);
        Bitmap shown = shown(view);
        assertEquals(cache.thumbWidth, shown.getWidth());
        assertEquals(Color.GREEN, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }
}
