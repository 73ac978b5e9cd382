package app.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PermissionsTest {

    /** Type flags add up: 9 asks for storage (the media permissions on Android 13+) and location. */
    @Test
    public void requestAsksForEveryFlagWithOneCode() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertEquals(2320, PermissionsKt.requestPermissions(activity, 9));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2320, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
    }

    /** Storage counts only with all three media permissions; location needs coarse and fine. */
    @Test
    public void hasPermissionsNeedsTheWholeGroup() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO);
        assertFalse(PermissionsKt.hasPermissions(app, 1));
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        assertTrue(PermissionsKt.hasPermissions(app, 1));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertFalse(PermissionsKt.hasPermissions(app, 8));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(PermissionsKt.hasPermissions(app, 8));
        // a combined type is no single group
        assertFalse(PermissionsKt.hasPermissions(app, 9));
    }
}
