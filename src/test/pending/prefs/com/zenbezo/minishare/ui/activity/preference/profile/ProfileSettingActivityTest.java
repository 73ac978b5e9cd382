package com.zenbezo.minishare.ui.activity.preference.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.zapyago.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileSettingActivityTest {

    ProfileSettingFragment start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileSettingActivity.class)
                .putExtra("from_home_activity", 0);
        ProfileSettingActivity activity = Robolectric.buildActivity(ProfileSettingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.profileFragment;
    }

    /** Tapping a built-in avatar highlights it, shows it and keeps it as tmp.jpg for Save. */
    @Test
    public void builtInAvatarIsChosen() {
        ProfileSettingFragment fragment = start();
        RecyclerView list = fragment.getView().findViewById(R.id.pre_avatar_list);
        assertEquals(4, list.getAdapter().getItemCount());
        list.getChildAt(1).performClick();
        assertEquals(1, fragment.avatarAdapter.selectedPosition);
        assertTrue(fragment.avatarChanged);
        assertTrue(new File(fragment.avatarPath).length() > 0);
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
}
