package com.zenbezo.minishare.ui.activity.preference.safe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.brivanix.zapyago.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.core.CoreTestSupport;
import app.net.ServerConfig;
import cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class UserMessageCopyActivityTest {

    /** The privacy screen's backup button opens the copy screen in backup mode. */
    @Test
    public void backupButtonOpensCopyScreen() {
        SafeActivity activity = Robolectric.buildActivity(SafeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_user_copy).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserMessageCopyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(true, started.getBooleanExtra("arg_is_copy", false));
    }

    /** With no saved code, backup asks for a password and refuses one under 6 characters. */
    @Test
    public void backupNeedsSixCharacterPassword() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMessageCopyActivity.class)
                .putExtra("arg_is_copy", true);
        UserMessageCopyActivity activity = Robolectric.buildActivity(UserMessageCopyActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.passwordEdit.getVisibility());
        assertEquals(View.GONE, activity.copyLayout.getVisibility());
        activity.passwordEdit.setText("12345");
        activity.ensureButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.user_copy_password_size_short), ShadowToast.getTextOfLatestToast());
    }

    /** Restore mode shows the code and password fields and the restore button. */
    @Test
    public void restoreModeShowsCodeField() {
        UserMessageCopyActivity activity = Robolectric.buildActivity(UserMessageCopyActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.restoreCodeEdit.getVisibility());
        assertEquals(activity.getString(R.string.user_restore_ensure), activity.ensureButton.getText().toString());
    }

    /** A long enough password is sent for the backup; the code that the server gives is shown and kept. */
    @Test
    public void backupShowsTheServersCode() throws Exception {
        CloudServer server = new CloudServer();
        try {
            ServerConfig.backend = server.baseUrl();
            server.json("/v3/users/backup", "{\"code\":\"K7Q2\"}");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMessageCopyActivity.class)
                    .putExtra("arg_is_copy", true);
            UserMessageCopyActivity activity = Robolectric.buildActivity(UserMessageCopyActivity.class, intent).setup().get();
            activity.passwordEdit.setText("secret1");
            activity.ensureButton.performClick();
            CoreTestSupport.await("code", () -> "K7Q2".equals(activity.codeText.getText().toString()));
            assertEquals("secret1", activity.passwordText.getText().toString());
            assertEquals(View.GONE, activity.ensureButton.getVisibility());
            assertEquals("secret1", new JSONObject(server.requestsTo("/v3/users/backup").get(0).body).getString("password"));
        } finally {
            server.stop();
        }
    }
}
