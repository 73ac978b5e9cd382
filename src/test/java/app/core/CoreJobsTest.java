package app.core;

import static app.core.CoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brivanix.zapyago.R;
import com.google.firebase.messaging.RemoteMessage;
import com.zenbezo.minishare.broadcastreceiver.DmBroadcastReceiver;
import com.zenbezo.minishare.fcm.ZgFirebaseMessageService;
import com.zenbezo.minishare.manager.im.msg.ImMessage;
import com.zenbezo.minishare.manager.profile.ProfileManager;
import com.zenbezo.minishare.manager.setting.SettingManager;
import com.zenbezo.minishare.manager.update.UpdateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import app.im.sync.ImMessageDispatcher;
import app.im.sync.ImMessageListener;
import app.langpack.task.LangPackDownloader;
import app.langpack.task.LangPackFetcher;
import app.localization.LocalizedResourceManager;
import app.localization.UpdateResultCallback;
import app.net.ServerConfig;
import app.prefs.DownloadPrefs;
import app.update.AppVersionInfo;
import app.update.UpdateCheckTask;
import c.f.b.c.event.EventDispatcher;
import c.f.b.c.event.listener.EventListener;
import cloud.CloudServer;
import device.identity.DeviceIdentifier;
import user.account.UserProfile;
import user.account.UserSession;

/** Localization, update check, profiles, push, broadcasts, settings, session and device id. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class CoreJobsTest {
    private CloudServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.reset();
        server = new CloudServer();
        ServerConfig.backend = server.baseUrl();
        ServerConfig.updates = server.baseUrl();
        app = RuntimeEnvironment.getApplication();
        ProfileManager.profileCache.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aDownloadedLanguagePackOverridesTheAppsStrings() throws Exception {
        server.json("/kynj/langpack", "{\"llv\":2,\"vc\":1,\"pid\":1,\"lang\":\"de\",\"url\":\""
                + server.baseUrl() + "/packs/de.xml\"}");
        server.route("/packs/de.xml", 200, "text/xml",
                "<resources><string name=\"app_name\">MiniTeilen</string></resources>");
        assertEquals("MiniShare", app.getString(R.string.app_name));
        AtomicBoolean saved = new AtomicBoolean();
        LangPackDownloader.DownloadListener listener = new LangPackDownloader.DownloadListener() {
            @Override
            public void onSuccess() {
                saved.set(true);
            }

            @Override
            public void onFailure() {
            }
        };
        new LangPackFetcher(Locale.GERMAN, new UpdateResultCallback(LocalizedResourceManager.getInstance(), true, listener)).run();
        await("language pack", saved::get);
        assertTrue(server.requestsTo("/kynj/langpack").get(0).query.contains("lang="));
        assertEquals("MiniTeilen", app.getString(R.string.app_name));
        // strings the pack lacks still come from the app
        assertEquals("Cancel", app.getString(R.string.comm_cancel));
    }

    @Test
    public void theUpdateCheckReadsTheLatestVersionAndKeepsIt() {
        server.route("/update/latest.xml", 200, "text/xml",
                "<update><VERNAME>2.0</VERNAME><VERCODE>20</VERCODE><URL>http://dl/a.apk</URL><DESC>Faster</DESC></update>");
        UpdateCheckTask task = new UpdateCheckTask(true, null);
        AppVersionInfo info = task.doInBackground();
        assertEquals(20, info.versionCode);
        assertEquals("Faster", info.updateDesc);
        assertTrue(UpdateManager.INSTANCE.prefs.getString("pref_key_new_version", "").contains("\"version_code\":20"));
        task.onPostExecute(info);
        assertFalse(UpdateCheckTask.checking);
        // no file: no version
        server.route("/update/latest.xml", 404, "text/plain", "none");
        assertNull(new UpdateCheckTask(false, null).doInBackground());
    }

    @Test
    public void aProfileComesFromTheServerThenFromTheCache() throws Exception {
        server.json("/v3/users/profile", "{\"nick\":\"Alice\",\"avurl\":\"http://a/av.png\",\"pver\":3}");
        List<String> events = new ArrayList<>();
        ProfileManager.ProfileListener listener = new ProfileManager.ProfileListener() {
            @Override
            public void onFailed(String userId) {
                events.add("failed " + userId);
            }

            @Override
            public void onLoaded(UserProfile profile, String userId) {
                events.add(profile.displayName + " " + userId);
            }
        };
        ProfileManager manager = new ProfileManager(null);
        assertNull(manager.requestProfile("u-7", listener).profile);
        await("profile", () -> events.contains("Alice u-7"));
        assertTrue(server.requestsTo("/v3/users/profile").get(0).query.contains("uid=u-7&v=0"));
        assertEquals("Alice", ProfileManager.loadProfileFromDb("u-7").profile.displayName);
        await("task done", () -> manager.pendingTasks.isEmpty());
        // now in memory and fresh in the table: no second request
        assertEquals("Alice", manager.requestProfile("u-7", listener).profile.displayName);
        await("task done", () -> manager.pendingTasks.isEmpty());
        assertEquals(1, server.requestsTo("/v3/users/profile").size());

        server.route("/v3/users/profile", 404, "text/plain", "unknown");
        manager.requestProfile("u-8", listener);
        await("failure", () -> events.contains("failed u-8"));
    }

    @Test
    public void aPushNotificationBecomesAReceivedImMessage() {
        List<ImMessage> received = new ArrayList<>();
        ImMessageDispatcher.getInstance(app).addListener(new ImMessageListener() {
            @Override
            public void onMessagesReceived(List<ImMessage> messages) {
                received.addAll(messages);
            }

            @Override
            public void onMessagesSent(List<ImMessage> messages) {
            }
        });
        ZgFirebaseMessageService service = Robolectric.buildService(ZgFirebaseMessageService.class).create().get();
        Bundle data = new Bundle();
        data.putString("from", "sender-1");
        data.putString("z_msg_type", "71");
        service.onMessageReceived(new RemoteMessage(data));
        assertTrue(received.isEmpty());

        data.putString("gcm.notification.title", "New moment");
        data.putString("gcm.notification.body", "Bob posted");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(1, received.size());
        ImMessage message = received.get(0);
        assertEquals(5, message.type);
        assertEquals("sender-1", message.from);
        assertEquals("New moment", message.getString("title", null));
        assertEquals(71, message.getMsgType());

        service.h("token-1");
        assertEquals("token-1", DownloadPrefs.getInstance().prefs.getString("fcm_token_key", null));
        assertFalse(DownloadPrefs.getInstance().prefs.getBoolean("is_up_fcm_token", true));
    }

    @Test
    public void broadcastsReachTheAppsListeners() {
        List<String> actions = new ArrayList<>();
        EventListener listener = new EventListener() {
            @Override
            public void onIntent(Intent data) {
                actions.add(data.getAction());
            }
        };
        EventDispatcher.getInstance().addListener(listener);
        try {
            new DmBroadcastReceiver().onReceive(app, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
            new DmBroadcastReceiver().onReceive(app, null);
        } finally {
            EventDispatcher.getInstance().listeners.remove(listener);
        }
        assertEquals(1, actions.size());
        assertEquals("android.net.conn.CONNECTIVITY_CHANGE", actions.get(0));
    }

    @Test
    public void settingsSessionAndDeviceIdAreKept() {
        SettingManager.INSTANCE.setLinkPassword("pa55");
        assertTrue(SettingManager.INSTANCE.isLinkPasswordEnabled());
        assertEquals("pa55", SettingManager.INSTANCE.getDecryptedLinkPassword());
        assertFalse(SettingManager.INSTANCE.preferences.getString("pref_key_setting_link_password", "").contains("pa55"));

        UserProfile profile = UserSession.getInstance().getProfile();
        profile.displayName = "Carol";
        UserSession.getInstance().saveProfile(profile);
        assertEquals("Carol", UserSession.getInstance().getProfile().displayName);
        assertEquals("Carol", UserSession.getInstance().getUserInfo().displayName);

        String id = DeviceIdentifier.getDeviceId(app);
        assertNotNull(id);
        assertFalse(id.isEmpty());
        assertEquals(id, DeviceIdentifier.getDeviceId(app));
    }
}
