/*
 * Opens the QR scanner from a GroupLinkFragment. While the fragment is alive and attached, it
 * starts ScanActivity when permission group 4 is granted; otherwise it requests that permission
 * and returns. A destroyed fragment ignores the click.
 */
package app.chat.model;

import android.content.Intent;
import android.view.View;

import com.zenbezo.minishare.ui.activity.comm.scan.ScanActivity;
import com.zenbezo.minishare.ui.activity.group.GroupLinkFragment;

import app.permission.PermissionsKt;
import app.event.report.EventReporter;

public final class QrScanClickListener implements View.OnClickListener {
    public final GroupLinkFragment fragment;

    public QrScanClickListener(GroupLinkFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        GroupLinkFragment fragment = this.fragment;
        if (!fragment.mIsDestroyed) {
            // With permission, the scan is reported with label "2", ScanActivity starts with
            // from_has_mode true, and the host activity is finished.
            if (fragment.getActivity() != null && PermissionsKt.hasPermissions(fragment.getActivity(), 4)) {
                EventReporter.reportEvent15(fragment.getContext(), "2");
                Intent scanIntent = new Intent(fragment.getActivity(), ScanActivity.class);
                scanIntent.putExtra("from_has_mode", true);
                fragment.startActivity(scanIntent);
                fragment.getActivity().finish();
            } else if (fragment.getActivity() != null) {
                PermissionsKt.requestPermissions(fragment.getActivity(), 4);
                return;
            }

            // The activity is finished in every non-destroyed case, except right after a
            // permission request.
            if (fragment.getActivity() != null) {
                fragment.getActivity().finish();
            }
        }
    }
}
