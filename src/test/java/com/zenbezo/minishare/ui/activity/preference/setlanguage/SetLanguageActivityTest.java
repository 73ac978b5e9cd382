package com.zenbezo.minishare.ui.activity.preference.setlanguage;

import static app.core.CoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.setting.SettingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import app.core.CoreTestSupport;
import app.langpack.task.LangPackDownloader;
import app.langpack.task.LangPackFetcher;
import app.localization.LocalizedResourceManager;
import app.localization.UpdateResultCallback;
import app.net.ServerConfig;
import cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SetLanguageActivityTest {
    private CloudServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        SettingManager.INSTANCE.preferences = app.getSharedPreferences("DmSettingPref", 0);
        server = new CloudServer();
        ServerConfig.backend = server.baseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
        SettingManager.INSTANCE.preferences.edit().remove("pref_key_language_type").commit();
        LocalizedResourceManager.getInstance().resources = null;
    }

    /** Choosing Spanish and saving switches the app's strings to the Spanish pack it has. */
    @Test
    public void aChosenLanguageIsSavedAndItsPackApplied() throws Exception {
        server.json("/kynj/langpack", "{\"llv\":2,\"vc\":1,\"pid\":1,\"lang\":\"es\",\"url\":\""
                + server.baseUrl() + "/packs/es.xml\"}");
        server.route("/packs/es.xml", 200, "text/xml",
                "<resources><string name=\"app_name\">MiniCompartir</string></resources>");
        AtomicBoolean saved = new AtomicBoolean();
        new LangPackFetcher(new Locale("es"), new UpdateResultCallback(LocalizedResourceManager.getInstance(), false,
                new LangPackDownloader.DownloadListener() {
                    @Override
                    public void onSuccess() {
                        saved.set(true);
                    }

                    @Override
                    public void onFailure() {
                    }
                })).run();
        await("pack", saved::get);
        assertEquals("MiniShare", app.getString(R.string.app_name));

        SetLanguageActivity activity = Robolectric.buildActivity(SetLanguageActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.titleView.rightButton.getVisibility());
        View spanish = activity.adapter.getView(2, null, activity.listView);
        spanish.findViewById(R.id.imageview_select).performClick();
        assertEquals("Spanish", activity.adapter.getLanguageType());
        activity.titleView.rightButton.performClick();

        assertEquals("Spanish", SettingManager.INSTANCE.getLanguageType());
        assertEquals("MiniCompartir", app.getString(R.string.app_name));
        assertEquals("Cancel", app.getString(R.string.comm_cancel));
        assertTrue(activity.isFinishing());
    }
}
