package app.core;

import static app.core.CoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.SharedPreferences;

import com.zenbezo.minishare.application.DmApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import app.boot.AppContext;
import app.boot.Bootstrap;
import app.crash.CrashHandler;
import app.event.report.EventReporter;
import app.holder.AppHolder;
import app.net.ServerConfig;
import app.transfer.SdkCore;
import c.sdk.stats.core.config.ConfigStore;
import c.sdk.stats.core.event.ReportEvent;
import c.sdk.stats.core.event.ReportTask;
import cloud.CloudServer;
import user.account.UserSession;

/** The application's start (DmApplication from the manifest) and Bootstrap.init. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.reset();
        server = new CloudServer();
        ServerConfig.backend = server.baseUrl();
        ConfigStore.serverUrl = server.baseUrl() + "/v1/report";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void onCreateInstallsCrashHandlerChannelAndStatsSender() throws Exception {
        DmApplication app = (DmApplication) RuntimeEnvironment.getApplication();
        assertSame(app, AppContext.app);
        assertSame(CrashHandler.INSTANCE, Thread.getDefaultUncaughtExceptionHandler());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("localhot"));
        assertNotNull(SdkCore.notification);

        // the stats event goes through the sender that onCreate registered, with the stored key
        server.json("/v1/report", "{}");
        new ReportTask(EventReporter.instance, new ReportEvent("Activated", "2026-01-01 10:00:00", "phone")).run();
        assertEquals(200, EventReporter.instance.lastStatus);
        JSONObject body = new JSONObject(server.requestsTo("/v1/report").get(0).body);
        assertEquals("Activated", body.getString("event"));
        assertEquals("YOUR_APP_KEY", body.getString("appkey"));
        assertEquals(RuntimeEnvironment.getApplication().getSharedPreferences("z_plus_common_config", 0)
                .getString("channel", null), body.getString("channel"));
    }

    @Test
    public void statsSenderReportsTheServersAnswer() throws Exception {
        server.route("/v1/report", 503, "text/plain", "busy");
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Test", "1");
        int code = AppHolder.getInstance().requestSender.send(ConfigStore.serverUrl, headers, new JSONObject().put("a", 1));
        assertEquals(503, code);
        assertEquals("1", server.requestsTo("/v1/report").get(0).header("X-Test"));
        // nothing listens: the sender gives 0
        assertEquals(0, AppHolder.getInstance().requestSender.send("http://127.0.0.1:1/x", headers, new JSONObject()));
    }

    @Test
    public void bootstrapAsksToBindTheDeviceAndStoresTheOnlineParams() throws Exception {
        DmApplication app = (DmApplication) RuntimeEnvironment.getApplication();
        // the bind is refused here, so the session keeps no account and IM does not start
        server.route("/v3/users", 403, "text/plain", "no");
        server.json("/v4/user/boot", "{\"ol\":{\"v\":7,\"data\":{\"post_activity\":\"{\\\"share_url\\\":\\\"http://s\\\"}\"}}}");
        Bootstrap.init(app);
        SharedPreferences online = app.getSharedPreferences("OnlineParam", 0);
        await("online params", () -> online.getString("onl_share_url", null) != null);
        assertEquals("http://s", online.getString("onl_share_url", null));
        assertEquals(7, app.getSharedPreferences("BootParam", 0).getInt("last_ol_version", 0));
        await("bind request", () -> server.requestsTo("/v3/users").size() == 1);
        assertTrue(UserSession.getInstance().getAccount() == null
                || UserSession.getInstance().getAccount().userId == null);
        JSONObject bind = new JSONObject(server.requestsTo("/v3/users").get(0).body);
        assertEquals(6, bind.getInt("type"));
        assertTrue(bind.getString("code").length() > 0);
    }
}
