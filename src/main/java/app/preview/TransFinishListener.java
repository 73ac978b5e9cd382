/*
 * Send callback for a preview shown inside TransActivity: after a successful send it removes the
 * preview fragment and leaves the activity running. The cast fails if another activity hosts the
 * fragment.
 */
package app.preview;

import com.zenbezo.minishare.ui.activity.comm.preview.PreviewFragment;
import com.zenbezo.minishare.ui.activity.localfile.comm.SenderFragment;
import com.zenbezo.minishare.ui.activity.trans.TransActivity;

public class TransFinishListener implements SenderFragment.SendCallback {
    public final PreviewFragment fragment;

    public TransFinishListener(PreviewFragment previewFragment) {
        this.fragment=previewFragment;
    }

    @Override
    public void onSuccess() {
        ((TransActivity) fragment.getActivity()).removePreviewFragment();
    }
}
