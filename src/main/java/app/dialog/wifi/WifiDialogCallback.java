/*
 * Confirm listener for an input dialog: each confirmation makes the owning Wi-Fi dialog refresh
 * its password checkbox.
 */
package app.dialog.wifi;

import com.zenbezo.minishare.ui.dialog.group.SetWiFiDialog;
import com.zenbezo.minishare.ui.dialog.input.InputDialog;

public class WifiDialogCallback implements InputDialog.OnSureListener {
    public final SetWiFiDialog dialog;

    public WifiDialogCallback(SetWiFiDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onConfirm(String ssid) {
        dialog.refreshPasswordCheckbox();
    }
}
