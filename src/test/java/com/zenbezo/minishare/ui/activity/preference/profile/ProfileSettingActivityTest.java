package com.zenbezo.minishare.ui.activity.preference.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.home.HomeActivity;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.net.ServerConfig;
import app.start.HostResources;
import cloud.CloudServer;
import user.account.UserSession;

@RunWith(RobolectricTestRunner.class)
public class ProfileSettingActivityTest {

    /** The profile screen as the avatar in the home screen's drawer opens it. */
    ProfileSettingFragment start() {
        Application app = RuntimeEnvironment.getApplication();
        HostResources.fix(app);
        // offline while home opens, as HomeActivityTest: the home screen's own requests stay unsent
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(cm).setActiveNetworkInfo(online);
        home.findViewById(R.id.dashboard_avatar).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileSettingActivity.class.getName(), intent.getComponent().getClassName());
        ProfileSettingActivity activity = Robolectric.buildActivity(ProfileSettingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.profileFragment;
    }

    /**
     * Tapping a built-in avatar highlights it, shows it and keeps it as tmp.jpg for Save;
     * "Take a photo" asks for the camera and, once allowed, opens it.
     */
    @Test
    public void builtInAvatarIsChosen() {
        ProfileSettingFragment fragment = start();
        RecyclerView list = fragment.getView().findViewById(R.id.pre_avatar_list);
        assertEquals(4, list.getAdapter().getItemCount());
        list.getChildAt(1).performClick();
        assertEquals(1, fragment.avatarAdapter.selectedPosition);
        assertTrue(fragment.avatarChanged);
        assertTrue(new File(fragment.avatarPath).length() > 0);

        Activity activity = fragment.getActivity();
        fragment.getView().findViewById(R.id.preference_avatar_preview).performClick();
        LinearLayout options = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.layout_popup_add);
        options.getChildAt(0).findViewById(R.id.btn_popup_option).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length]; // all PERMISSION_GRANTED (0)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** The name from NameChangeActivity (request 4) is shown and marks the name changed. */
    @Test
    public void nameResultIsShown() {
        ProfileSettingFragment fragment = start();
        fragment.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("name", "Bob"));
        assertEquals("Bob", fragment.nameView.getText().toString());
        assertTrue(fragment.nameChanged);
    }

    /** Save with nothing changed closes the screen without a request. */
    @Test
    public void saveWithoutChangesCloses() {
        ProfileSettingFragment fragment = start();
        fragment.onRight();
        assertTrue(fragment.getActivity().isFinishing());
    }

    /** A changed name alone is sent with PUT /v3/users/profile, kept in the profile, and closes. */
    @Test
    public void nameOnlySaveUpdatesTheProfile() throws Exception {
        CloudServer server = new CloudServer();
        try {
            ServerConfig.backend = server.baseUrl();
            server.json("/v3/users/profile", "{}");
            ProfileSettingFragment fragment = start();
            fragment.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("name", "Bob"));
            fragment.onRight();
            long end = System.currentTimeMillis() + 10000;
            while (!fragment.getActivity().isFinishing() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            List<CloudServer.Request> puts = server.requestsTo("/v3/users/profile");
            assertEquals("PUT", puts.get(0).method);
            assertEquals("Bob", new JSONObject(puts.get(0).body).getString("nick"));
            assertEquals("Bob", UserSession.getInstance().getProfile().displayName);
            assertTrue(fragment.getActivity().isFinishing());
        } finally {
            server.stop();
        }
    }
}
