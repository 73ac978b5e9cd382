package app.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/** A GIF file decoded off the main thread into its view; the loading view goes once it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifLoadTaskTest {
    // a 1x1 GIF89a whose one pixel is red
    private static final byte[] RED_GIF = {
            'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
            (byte) 0xFF, 0, 0, 0, 0, 0,
            0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0,
            2, 2, 0x44, 1, 0, 0x3B};

    private final Application app = RuntimeEnvironment.getApplication();

    private void run(GifLoadTask task, File file) throws Exception {
        task.execute(file);
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gifShowsAndTheLoadingViewHides() throws Exception {
        File gif = new File(app.getCacheDir(), "red.gif");
        try (FileOutputStream out = new FileOutputStream(gif)) {
            out.write(RED_GIF);
        }
        GifImageView view = new GifImageView(app);
        View loading = new View(app);
        loading.setVisibility(View.GONE);
        run(new GifLoadTask(view, loading), gif);
        assertTrue(view.getDrawable() instanceof GifDrawable);
        assertEquals(Color.RED, ((GifDrawable) view.getDrawable()).getCurrentFrame().getPixel(0, 0));
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void missingOrBrokenFileKeepsTheLoadingView() throws Exception {
        GifImageView view = new GifImageView(app);
        View loading = new View(app);
        run(new GifLoadTask(view, loading), new File(app.getCacheDir(), "none.gif"));
        assertNull(view.getDrawable());
        assertEquals(View.VISIBLE, loading.getVisibility());

        File broken = new File(app.getCacheDir(), "broken.gif");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write(new byte[]{'G', 'I', 'F'});
        }
        run(new GifLoadTask(view, loading), broken);
        assertNull(view.getDrawable());
        assertEquals(View.VISIBLE, loading.getVisibility());
    }
}
