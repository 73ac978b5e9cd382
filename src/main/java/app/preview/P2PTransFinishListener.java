/*
 * Send callback for a preview shown inside P2PTransActivity: on success it hides the preview and
 * keeps the activity open. The cast fails if another activity hosts the fragment.
 */
package app.preview;

import com.zenbezo.minishare.ui.activity.comm.preview.PreviewFragment;
import com.zenbezo.minishare.ui.activity.localfile.comm.SenderFragment;
import com.zenbezo.minishare.ui.activity.trans.P2PTransActivity;

public class P2PTransFinishListener implements SenderFragment.SendCallback {
    public final PreviewFragment fragment;

    public P2PTransFinishListener(PreviewFragment previewFragment) {
        this.fragment=previewFragment;
    }

    @Override
    public void onSuccess() {
        ((P2PTransActivity) fragment.getActivity()).hidePreview();
    }
}
