/*
 * Handles the install task's result message. Code 5555 first shows a long error toast. Every
 * message, whatever its code, then dismisses the progress dialog and finishes InstallActivity, and
 * is reported as consumed.
 */
package app.install;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zenbezo.minishare.ui.activity.comm.install.InstallActivity;

public final class InstallResultHandler implements Handler.Callback {
    public final InstallActivity activity;

    @Override
    public final boolean handleMessage(Message msg) {
        InstallActivity installActivity = activity;
        if (msg.what == 5555) {
            Toast.makeText(installActivity, "installer error:current device is not compatible", Toast.LENGTH_LONG)
                    .show();
        }
        if (null != installActivity.progressDialog) installActivity.progressDialog.dismiss();
        installActivity.finish();
        return true;
    }

    public InstallResultHandler(InstallActivity installActivity) {
        this.activity=installActivity;
    }
}
