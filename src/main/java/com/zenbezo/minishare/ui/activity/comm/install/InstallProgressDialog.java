/*
 * Waiting dialog for APK installs, built from the dm_install_dialog style and the
 * install_apk_waiting layout, whose message text can be set from a string or a string resource.
 */
package com.zenbezo.minishare.ui.activity.comm.install;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brivanix.zapyago.R;

public class InstallProgressDialog extends Dialog {
    public InstallProgressDialog(Context context) {
        super(context, R.style.dm_install_dialog);
        setContentView(R.layout.install_apk_waiting);
    }

    /**
     * Does nothing when the layout has no R.id.message view or that view is not a TextView.
     */
    public void setMessage(String paramString) {
        View localView = findViewById(R.id.message);
        if ((localView != null) && ((localView instanceof TextView))) {
            ((TextView) localView).setText(paramString);
        }
    }

    /**
     * Same as the String overload but takes a string resource id.
     */
    public void setMessage(int paramInt) {
        View localView = findViewById(R.id.message);
        if ((localView != null) && ((localView instanceof TextView))) {
            ((TextView) localView).setText(paramInt);
        }
    }
}
