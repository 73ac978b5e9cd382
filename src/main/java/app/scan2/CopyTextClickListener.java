/*
 * Copies the scanned text to the system clipboard when its button is clicked and confirms with a
 * toast.
 */
package app.scan2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import app.boot.AppContext;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.comm.scan.ScanActivity;
import com.zenbezo.minishare.util.comm.VersionUtil;

public class CopyTextClickListener implements View.OnClickListener {
    public final String text;
    public final ScanActivity activity;

    public CopyTextClickListener(ScanActivity scanActivity, String string) {
        activity=scanActivity;
        text=string;
    }

    @Override
    public void onClick(View v) {
        String str = text;
        ClipboardManager cmb = (ClipboardManager) AppContext.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // If the clipboard service is unavailable nothing is copied, yet the confirmation toast
        // below is still shown.
        if (cmb != null) {
            // The clip label is left empty; only the text is needed.
            cmb.setPrimaryClip(ClipData.newPlainText("", str));
        }
        VersionUtil.showToast(R.string.scan_copy_to_clipboard);
    }
}
