package app.core;

import static app.core.CoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.home.HomeActivity;
import com.zenbezo.minishare.ui.activity.preference.aboutus.AboutUsActivity;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import app.boot.AppContext;
import app.boot.Bootstrap;
import app.event.job.JobStore;
import app.net.ServerConfig;
import app.prefs.DownloadPrefs;
import app.prompt.RatePrompt;
import app.start.HostResources;
import app.transfer.model.TransferManager;
import app.update.AppVersionInfo;
import app.update.UpdateCheckTask;
import cloud.CloudServer;
import device.identity.DeviceIdentifier;
import user.account.UserAccount;
import user.account.UserSession;

/** The update and rate prompts, the device identity and the user's account. */
@RunWith(RobolectricTestRunner.class)
public class PromptsAndIdentityTest {
    private AboutUsActivity activity;

    @Before
    public void setUp() {
        CoreTestSupport.reset();
        activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        AppContext.currentActivity = null;
        RatePrompt.current = null;
        DeviceIdentifier.deviceKey = null;
        DeviceIdentifier.deviceUuid = null;
        DeviceIdentifier.uuidFilePath = null;
    }

    private static MessageDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (MessageDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewerVersionPromptsOnTheCurrentScreenOncePerVersion() {
        AppVersionInfo info = new AppVersionInfo();
        info.versionCode = 20;
        info.updateDesc = "Faster";
        new UpdateCheckTask(false, null).onPostExecute(info);
        MessageDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Faster", dialog.messageView.getText().toString());
        assertEquals(activity.getString(R.string.preference_update), dialog.rightButton.getText().toString());
        dialog.leftButton.performClick();
        assertFalse(dialog.isShowing());

        // an automatic check does not ask again for the same version; a manual one does
        new UpdateCheckTask(false, null).onPostExecute(info);
        assertFalse(latestDialog() != dialog && latestDialog().isShowing());
        new UpdateCheckTask(true, null).onPostExecute(info);
        assertTrue(latestDialog().isShowing());
        // the installed version (or older) asks nothing
        ShadowDialog.reset();
        info.versionCode = 1;
        new UpdateCheckTask(true, null).onPostExecute(info);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theDashboardsVersionRowChecksTheUpdateServerAndPrompts() throws Exception {
        CloudServer server = new CloudServer();
        ActivityController<HomeActivity> home = null;
        try {
            ServerConfig.backend = server.baseUrl();
            ServerConfig.updates = server.baseUrl();
            server.route("/update/latest.xml", 200, "text/xml",
                    "<update><VERNAME>2.0</VERNAME><VERCODE>20</VERCODE><URL>http://dl/a.apk</URL><DESC>Faster</DESC></update>");
            HostResources.fix(RuntimeEnvironment.getApplication());
            // offline, as HomeActivityTest: the home screen's other requests stay unsent
            shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
            home = Robolectric.buildActivity(HomeActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.reset();
            home.get().findViewById(R.id.dashboard_check_update).performClick();
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end && !(ShadowDialog.getLatestDialog() instanceof MessageDialog)) {
                // no clock advance here: the home screen's job flush (3 s on) stays unsent
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals("Faster", ((MessageDialog) ShadowDialog.getLatestDialog()).messageView.getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            // the badge marks the newer version
            assertEquals(android.view.View.VISIBLE, home.get().findViewById(R.id.dashboard_update_badge).getVisibility());
            assertEquals(1, server.requestsTo("/update/latest.xml").size());
        } finally {
            if (home != null) {
                home.pause().stop().destroy();
                // leaving the home screen starts a job flush (offline here): let it end in this test
                await("flush", () -> !JobStore.getInstance().flushing);
            }
            server.stop();
        }
    }

    @Test
    public void theRatePromptComesAfter900MbAndEndsOnAnAnswer() throws Exception {
        // as Bootstrap.init does at the start
        TransferManager.init(activity.getApplicationContext());
        ContentValues row = new ContentValues();
        row.put("device", "peer");
        row.put("_key", "k1");
        row.put("currentbytes", 500L << 20);
        row.put("totalbytes", 500L << 20);
        activity.getContentResolver().insert(TransferManager.downloadUri, row);
        RatePrompt prompt = new RatePrompt(activity);
        RatePrompt.RateCheckTask task = new RatePrompt.RateCheckTask(prompt);
        assertEquals(0, task.doInBackground(new Object[0]));

        row.put("_key", "k2");
        activity.getContentResolver().insert(TransferManager.uploadUri, row);
        Object result = task.doInBackground(new Object[0]);
        assertEquals(9, result);
        task.onPostExecute(result);
        MessageDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.rate_message), dialog.messageView.getText().toString());
        dialog.leftButton.performClick();
        assertTrue(DownloadPrefs.getInstance().prefs.getBoolean("rate9", false));
        assertEquals(0, task.doInBackground(new Object[0]));
    }

    @Test
    public void theDeviceIdIsKeptInAnEncryptedFileAndComesBackFromIt() throws Exception {
        String id = DeviceIdentifier.getDeviceId(activity);
        assertTrue(id.matches("[0-9a-f-]{36}-\\d{6}-08"));
        File file = new File(DeviceIdentifier.uuidFilePath);
        assertTrue(file.length() > 0);
        assertFalse(new String(java.nio.file.Files.readAllBytes(file.toPath())).contains(id.substring(0, 36)));

        // the preferences are lost (app data cleared): the file gives back the same id
        activity.getSharedPreferences("device_id2.xml", 0).edit().clear().commit();
        DeviceIdentifier.deviceKey = null;
        DeviceIdentifier.deviceUuid = null;
        assertEquals(id, DeviceIdentifier.getDeviceId(activity));

        // an id brought from another device (backup restore) replaces this one
        String other = "123e4567-e89b-12d3-a456-426614174000-654321-08";
        DeviceIdentifier.importDeviceId(activity, other);
        assertEquals(other, DeviceIdentifier.getDeviceId(activity));
        assertNotEquals(id, other);
    }

    @Test
    public void bindingTheDeviceStoresTheAccountAndProfile() throws Exception {
        CloudServer server = new CloudServer();
        try {
            ServerConfig.backend = server.baseUrl();
            ServerConfig.im = server.baseUrl();
            ServerConfig.mqtt = "tcp://127.0.0.1:1";
            server.json("/v3/users", "{\"uid\":\"u-42\",\"cookie\":\"ck\",\"xp\":\"secret\",\"p\":{\"nick\":\"Dana\",\"gd\":1}}");
            Bootstrap.checkAndBindUser(false);
            await("account", () -> UserSession.getInstance().account != null);
            String stored = UserSession.getInstance().preferences.getString("user", "");
            assertTrue(stored.contains("\"usreId\":\"u-42\""));
            assertFalse(stored.contains("secret"));

            // read back as a new process would
            UserSession.instance = null;
            UserAccount account = UserSession.getInstance().getAccount();
            assertEquals("u-42", account.userId);
            assertEquals("ck", account.cookie);
            assertEquals("secret", account.xp);
            assertEquals("u-42", UserSession.getInstance().getUserInfo().userId);
            assertEquals("Dana", UserSession.getInstance().getProfile().displayName);
            assertEquals("m", UserSession.getInstance().getProfile().gender);
            assertTrue(UserSession.getInstance().preferences.getBoolean("is_sync_profile_with_server", false));
            JSONObject sent = new JSONObject(server.requestsTo("/v3/users").get(0).body);
            assertNotNull(sent.getString("dif"));
        } finally {
            server.stop();
        }
    }
}
