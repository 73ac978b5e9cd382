/*
 * Click handler for a SetWiFiDialog cancel button: it logs a "cancel" event with value 0 under the
 * dialog's context, then dismisses the dialog.
 */
package com.zenbezo.minishare.ui.dialog.group;

import android.view.View;

import app.event.report.EventQueue;

public class CancelClickListener implements View.OnClickListener {
    public final SetWiFiDialog dialog;

    public CancelClickListener(SetWiFiDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        EventQueue.addEvent(dialog.getContext(), "MS-100-0018", "cancel", 0L);
        dialog.dismiss();
    }
}
