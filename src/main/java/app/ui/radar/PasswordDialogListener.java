/*
 * Handles confirmation of a password input dialog. An empty entry, or one shorter than 8
 * characters, shows a centred toast and leaves the dialog open. Otherwise the password goes into a
 * bundle with cmd 1 and the network info, the dialog closes, and the fragment's openGroupLink
 * receives the bundle.
 */
package app.ui.radar;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import app.boot.AppContext;

import app.util.common.AppUtil;

import com.brivanix.sdk.api.DmNetworkInfo;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.radar.RadarFragment;
import com.zenbezo.minishare.ui.dialog.input.InputDialog;

public class PasswordDialogListener implements InputDialog.OnSureListener {
    public final RadarFragment fragment;
    public final DmNetworkInfo info;
    public final InputDialog dialog;

    public PasswordDialogListener(RadarFragment radarFragment, DmNetworkInfo dmNetworkInfo, InputDialog inputDialog) {
        fragment = radarFragment;
        info = dmNetworkInfo;
        dialog = inputDialog;
    }

    @Override
    public void onConfirm(String str) {
        Bundle bundle = new Bundle();
        bundle.putInt("cmd", 1);
        bundle.putParcelable("user", info);
        if (!TextUtils.isEmpty(str)) {
            // Example: "abc1234" has 7 characters, so it is rejected with the link-password error
            // text.
            if (str.length() < 8) {
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast makeText = Toast.makeText(AppContext.app, AppUtil.getStringOrEmpty(R.string.setting_setlinkpassword_dialog_error), 0);
                // 17 is Gravity.CENTER.
                makeText.setGravity(17, 0, 0);
                makeText.show();
                return;
            }
            bundle.putString("pwd", str);
            dialog.dismiss();
            fragment.openGroupLink(bundle);
        } else {
            Toast makeText2 = Toast.makeText(AppContext.app, AppUtil.getStringOrEmpty(R.string.input_correct_password), 0);
            makeText2.setGravity(17, 0, 0);
            makeText2.show();
        }
    }
}
