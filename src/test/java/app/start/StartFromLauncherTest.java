package app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.core.CoreTestSupport;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.home.HomeActivity;
import com.zenbezo.minishare.ui.activity.preference.settings.SettingActivity;
import com.zenbezo.minishare.ui.activity.splash.GuideActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import backend.im.ImServer;
import cloud.CloudServer;
import io.moquette.broker.Server;

/**
 * Starts the app as Android would: the manifest's application, then its launcher activity, following
 * each activity that it starts until the home screen. Prints each screen's class and visible texts,
 * and saves the last screen as target/start-home.png. README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartFromLauncherTest {
    static CloudServer cloud;
    static ImServer im;
    static Server broker;

    /** The replacement servers on loopback, set before the app reads its server settings. */
    @BeforeClass
    public static void startServers() throws Exception {
        cloud = new CloudServer();
        cloud.json("/v1/report", "{}");
        // the device's first bind gets an account, which the moments feed needs
        cloud.json("/v3/users", "{\"uid\":\"1001\",\"cookie\":\"c1001\",\"xp\":\"0\"}");
        cloud.moments("1001").add("1002", "Hello from a phone nearby");
        System.setProperty("minishare.backend", cloud.baseUrl());
        System.setProperty("minishare.updates", cloud.baseUrl());
        System.setProperty("minishare.stats", cloud.baseUrl() + "/v1/report");
        im = new ImServer().start();
        System.setProperty("minishare.im", im.baseUrl());
        System.setProperty("minishare.imsync", im.baseUrl());
        broker = new Server();
        System.setProperty("minishare.mqtt", CoreTestSupport.startBroker(broker));
    }

    @AfterClass
    public static void stopServers() {
        for (CloudServer.Request request : cloud.requests) {
            System.out.println("server got: " + request.path);
        }
        broker.stopServer();
        im.stop();
        cloud.stop();
    }

    @Test
    public void theLauncherReachesTheHomeScreenWithItsContent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        HostResources.fix(app);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names a launcher activity", intent);

        Activity screen = null;
        for (int step = 0; step < 6 && intent != null; step++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, intent).setup().get();
            if (screen instanceof HomeActivity) {
                settle();
                print(screen);
                break;
            }
            intent = follow(app, screen);
            print(screen);
        }
        assertTrue(screen instanceof HomeActivity);
        HomeActivity home = (HomeActivity) screen;
        assertTrue(home.findViewById(R.id.fragment_content).isShown());
        assertTrue(home.groupFirstFragment.isAdded());
        assertNotNull(home.groupFirstFragment.circleFragment);
        assertNotNull(home.findViewById(R.id.settings));
        save(home, new File("target/start-home.png"));
        // the settings drawer opens the settings screen
        home.findViewById(R.id.dashboard_settings).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Lets the screen run: grants what it asks for as a user would, taps through the guide, and gives the next screen. */
    static Intent follow(Application app, Activity screen) {
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.PermissionsRequest answered = null;
        for (int i = 0; i < 20; i++) {
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                System.out.println("  granted: " + Arrays.toString(request.requestedPermissions));
                screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            Intent next = shadow.getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            if (screen instanceof GuideActivity && i == 2) {
                print(screen);
                screen.findViewById(R.id.button_start).performClick();
            }
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        }
        return null;
    }

    /** Lets the home screen's loads (feed, games) come back from the servers and lays it out. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    static void print(Activity screen) {
        System.out.println("screen: " + screen.getClass().getName());
        texts(screen.getWindow().getDecorView());
    }

    static void texts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i));
            }
        }
    }

    static void save(Activity screen, File file) throws Exception {
        View root = screen.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved: " + file.getPath());
        assertEquals(root.getWidth(), bitmap.getWidth());
    }
}
