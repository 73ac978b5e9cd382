/*
 * Shows the failed-link state on a GroupLinkFragment. It reveals the failed layout and wires the
 * QR scan button and head image to retry by scan or radar. While the fragment is alive, it hides
 * the progress bar and sets the failure and reconnect texts. A toast then depends on the code.
 */
package app.chat.model;

import android.view.View;
import android.widget.ImageButton;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.group.GroupLinkFragment.SdkListener;
import com.zenbezo.minishare.util.comm.VersionUtil;

public final class LinkFailedRunnable implements Runnable {
    public final int code;
    public final SdkListener owner;

    public LinkFailedRunnable(SdkListener owner, int code) {
        super();
        this.owner = owner;
        this.code = code;
    }

    @Override
    public final void run() {
        SdkListener owner = this.owner;
        int code = this.code;
        // The layout and both listeners are set even for a destroyed fragment; only the progress
        // and text updates are guarded.
        owner.fragment.failedLayout.setVisibility(View.VISIBLE);
        ImageButton button = (ImageButton) owner.fragment.rootView.findViewById(R.id.link_qr_scan_btn);
        button.setOnClickListener(new QrScanClickListener(owner.fragment));
        owner.fragment.headImage.setOnClickListener(new RadarClickListener(owner.fragment));

        if (!owner.fragment.mIsDestroyed) {
            owner.fragment.progressBar.setVisibility(View.GONE);
            owner.fragment.tipsText.setText(owner.fragment.getString(R.string.link_failed));
            owner.fragment.nameText.setText(owner.fragment.getString(R.string.re_connect));
        }
        // 305 shows a password error, 306 a generic link failure, and 3, 4 or 5 a rejected join;
        // any other code shows no toast.
        if (code == 305) {
            VersionUtil.showToast(R.string.toast_password_error);
        } else if (code == 306) {
            VersionUtil.showToast(R.string.link_failed);
        } else if (code == 5 || code == 3 || code == 4) {
            VersionUtil.showToast(R.string.toast_reject_join);
        }
    }
}
