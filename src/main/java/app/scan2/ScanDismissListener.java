/*
 * Closes the scan activity whenever the scan result dialog is dismissed, by any route.
 */
package app.scan2;

import android.content.DialogInterface;

import com.zenbezo.minishare.ui.activity.comm.scan.ScanActivity;

public class ScanDismissListener implements DialogInterface.OnDismissListener {
    public final ScanActivity activity;

    public ScanDismissListener(ScanActivity scanActivity) {
        this.activity=scanActivity;
    }

    @Override
    public void onDismiss(DialogInterface di) {
        activity.finish();
    }
}
