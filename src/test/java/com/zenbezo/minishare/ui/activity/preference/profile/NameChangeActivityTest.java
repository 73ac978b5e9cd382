package com.zenbezo.minishare.ui.activity.preference.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brivanix.zapyago.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NameChangeActivityTest {

    NameChangeActivity start(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NameChangeActivity.class)
                .putExtra("name", name);
        return Robolectric.buildActivity(NameChangeActivity.class, intent).setup().get();
    }

    /** Done hands the typed name back as the "name" result and closes. */
    @Test
    public void doneReturnsTheName() {
        NameChangeActivity activity = start("Alice");
        assertEquals("Alice", activity.nameEditText.getText().toString());
        activity.nameEditText.setText("Bob");
        activity.onRight();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Bob", shadowOf(activity).getResultIntent().getStringExtra("name"));
        assertTrue(activity.isFinishing());
    }

    /** A one-letter name and a blank one are refused with their messages; the screen stays. */
    @Test
    public void shortAndBlankNamesAreRefused() {
        NameChangeActivity activity = start("Alice");
        activity.nameEditText.setText("A");
        activity.onRight();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.nickname_length_tooshort), ShadowToast.getTextOfLatestToast());
        activity.nameEditText.setText("   ");
        activity.onRight();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.preference_rename_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /** Typing past 30 GBK bytes (15 Chinese characters) drops what was typed last. */
    @Test
    public void nameIsCappedAtThirtyGbkBytes() {
        NameChangeActivity activity = start("");
        activity.nameEditText.append("中文中文中文中文中文中文中文中文");
        assertEquals("中文中文中文中文中文中文中文中", activity.nameEditText.getText().toString());
    }

    /** A name that is already past 30 GBK bytes (16 Chinese characters) opens cut to fit. */
    @Test
    public void longNameOpensCutToThirtyGbkBytes() {
        NameChangeActivity activity = start("中文中文中文中文中文中文中文中文");
        assertEquals("中文中文中文中文中文中文中文中", activity.nameEditText.getText().toString());
    }
}
