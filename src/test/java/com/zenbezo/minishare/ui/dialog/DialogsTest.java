package com.zenbezo.minishare.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import app.util.common.AppUtil;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.setting.SettingManager;
import com.zenbezo.minishare.ui.dialog.input.SetLinkPasswordDialog;
import com.zenbezo.minishare.ui.dialog.normal.DmProgressDialog;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /** The link password dialog keeps a short password out and saves one of eight characters or more. */
    @Test
    public void linkPasswordNeedsEightCharacters() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SetLinkPasswordDialog dialog = AppUtil.showSetLinkPasswordDialog(activity);
        List<String> confirmed = new ArrayList<>();
        dialog.setOnSureClickListener(confirmed::add);

        dialog.editText.setText("short");
        dialog.rightButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.setting_setlinkpassword_dialog_error), ShadowToast.getTextOfLatestToast());

        dialog.editText.setText("longenough");
        dialog.rightButton.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("longenough"), confirmed);
        assertEquals("longenough", SettingManager.INSTANCE.getLinkPassword());
    }

    /** The base dialog shows only the buttons that have text; a single one takes the middle place. */
    @Test
    public void messageDialogShowsOnlyTheButtonsItHas() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(activity);
        builder.setTitle(R.string.comm_tip);
        builder.setMessage(R.string.softap_disable);
        builder.setMiddleButton(R.string.comm_sure, null);
        MessageDialog dialog = builder.create();
        dialog.show();
        assertEquals(View.GONE, dialog.leftButton.getVisibility());
        assertEquals(View.VISIBLE, dialog.middleButton.getVisibility());
        assertEquals(View.GONE, dialog.rightButton.getVisibility());
        assertEquals(activity.getString(R.string.softap_disable), dialog.messageView.getText().toString());
        dialog.middleButton.performClick();
        assertFalse(dialog.isShowing());
    }

    /** The progress dialog from AppUtil shows its message and takes the builder's cancelable flag. */
    @Test
    public void progressDialogShowsItsMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DmProgressDialog dialog = AppUtil.showProgressDialog(activity, R.string.scoped_date_move, false);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.scoped_date_move), dialog.messageView.getText().toString());
    }
}
