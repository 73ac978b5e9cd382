package app.base.main.ui.activity.preference.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.context.AppState;
import app.storage.StorageManager2;
import app.transfer.SdkCore;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarPresenterImplTest {
    Application app;
    Bitmap shown;
    AvatarPresenter registered;
    final AvatarView view = new AvatarView() {
        @Override
        public void setPresenter(AvatarPresenter presenter) {
            registered = presenter;
        }

        @Override
        public void showAvatar(Bitmap bitmap) {
            shown = bitmap;
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SdkCore.appContext = app;
        AppState.context = app;
    }

    @After
    public void tearDown() {
        StorageManager2.getInstance().onDestroy();
    }

    /** The cropped tmp.jpg becomes the user's avatar file and is shown. */
    @Test
    public void cropResultBecomesTheAvatar() throws Exception {
        File tmp = new File(StorageManager2.getInstance().getCacheDir(), "tmp.jpg");
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AvatarPresenterImpl presenter = new AvatarPresenterImpl(view);
        assertSame(presenter, registered);

        presenter.onCropResult(null, new Intent());
        assertEquals(40, shown.getWidth());
        assertTrue(app.getFileStreamPath("avatar.jpg").exists());
    }

    /** A crop that left no picture changes nothing. */
    @Test
    public void missingCropKeepsTheOldAvatar() {
        new File(StorageManager2.getInstance().getCacheDir(), "tmp.jpg").delete();
        new AvatarPresenterImpl(view).onCropResult(null, new Intent());
        assertNull(shown);
        assertFalse(app.getFileStreamPath("avatar.jpg").exists());
    }
}
