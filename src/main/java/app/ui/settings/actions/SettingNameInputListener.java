/*
 * When the input dialog is confirmed, records event MS-100-0022 with the entered text as its value
 * and then checks the link-password checkbox.
 */
package app.ui.settings.actions;

import app.event.report.EventQueue;

import com.zenbezo.minishare.ui.activity.preference.settings.SettingActivity;
import com.zenbezo.minishare.ui.dialog.input.InputDialog;

public class SettingNameInputListener implements InputDialog.OnSureListener {
    public final SettingActivity activity;

    public SettingNameInputListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(String str) {
        EventQueue.addEvent(activity, "MS-100-0022", str, 0L);
        activity.linkPasswordCheckBox.setChecked(true);
    }
}
