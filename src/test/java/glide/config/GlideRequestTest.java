package glide.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import c.b.a.c_2;
import c.b.a.o.l;
import c.b.a.o.p;
import com.brivanix.zapyago.R;

/** A picture file into a view through the typed manager and options: placeholder, size and crop, error. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideRequestTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Drawable load(Object model, RequestOptions options, Class<? extends Drawable> until) throws Exception {
        GlideRequestManager manager = new GlideRequestManager(c_2.b(app), new l(app), new p(), app);
        ImageView view = new ImageView(app);
        Object builder = model instanceof Uri ? manager.n((Uri) model) : manager.o((File) model);
        ((GlideRequestBuilder<?>) builder).applyRequestOptions(options).J(view);
        // the placeholder shows at once
        assertTrue(view.getDrawable() instanceof ColorDrawable);
        long end = System.currentTimeMillis() + 10_000;
        while (!until.isInstance(view.getDrawable()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return view.getDrawable();
    }

    private static RequestOptions options() {
        return new RequestOptions().p(R.color.bottom_bar_preview_bg).h(R.drawable.comm_default_thumb_bg)
                .o(10, 10).c();
    }

    @Test
    public void fileLoadsCroppedToTheRequestedSize() throws Exception {
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File file = new File(app.getCacheDir(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap shown = ((BitmapDrawable) load(file, options(), BitmapDrawable.class)).getBitmap();
        assertEquals(10, shown.getWidth());
        assertEquals(10, shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(5, 5));
    }

    @Test
    public void missingFileShowsTheErrorDrawable() throws Exception {
        Drawable shown = load(new File(app.getCacheDir(), "none.png"), options(), GradientDrawable.class);
        assertTrue(shown instanceof GradientDrawable);
    }

    /** A picture that a content URI serves (as the picture chooser hands on) shows in the view. */
    @Test
    public void contentUriLoads() throws Exception {
        Bitmap picture = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(out.toByteArray()));
        Bitmap shown = ((BitmapDrawable) load(uri, options(), BitmapDrawable.class)).getBitmap();
        assertEquals(10, shown.getWidth());
        assertEquals(Color.BLUE, shown.getPixel(5, 5));
    }
}
