package com.zenbezo.minishare.ui.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.net.ServerConfig;
import app.scan.IntentManager;
import app.start.HostResources;

import cloud.CloudServer;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.moments.show.CircleActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    CloudServer server;
    String backend;

    @Before
    public void setUp() throws Exception {
        HostResources.fix(RuntimeEnvironment.getApplication());
        server = new CloudServer();
        backend = ServerConfig.backend;
        ServerConfig.backend = server.baseUrl();
        IntentManager.getInstance().launchedIds.clear();
    }

    @After
    public void tearDown() {
        server.stop();
        ServerConfig.backend = backend;
        IntentManager.getInstance().launchedIds.clear();
    }

    /** A chat avatar opens the user's profile: the name comes from the server, and the moments row opens that user's moments. */
    @Test
    public void profileShowsTheServersNameAndOpensMoments() throws Exception {
        server.json("/v3/users/profile", "{\"nick\":\"Carol\",\"avurl\":\"" + server.baseUrl() + "/av.png\",\"pver\":2}");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("pf_user_id", "u-carol");
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
        ProfileFragment profile = activity.profileFragment;
        for (int i = 0; i < 200 && !"Carol".equals(profile.nameView.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals("Carol", profile.nameView.getText().toString());
        assertTrue(server.requestsTo("/v3/users/profile").get(0).query.contains("uid=u-carol&v=0"));

        activity.findViewById(R.id.ll_circle).performClick();
        Intent moments = shadowOf(activity).getNextStartedActivity();
        assertEquals(CircleActivity.class.getName(), moments.getComponent().getClassName());
        assertEquals("u-carol", moments.getStringExtra("arg_user_id"));
        assertFalse(moments.getBooleanExtra("is_mine", true));
    }
}
