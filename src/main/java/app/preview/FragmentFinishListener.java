/*
 * Send callback that finishes the whole activity hosting PreviewFragment once sending from the
 * preview succeeds, rather than closing only the preview.
 */
package app.preview;

import com.zenbezo.minishare.ui.activity.comm.preview.PreviewFragment;
import com.zenbezo.minishare.ui.activity.localfile.comm.SenderFragment;

public class FragmentFinishListener implements SenderFragment.SendCallback {
    public final PreviewFragment fragment;

    public FragmentFinishListener(PreviewFragment previewFragment) {
        this.fragment=previewFragment;
    }

    @Override
    public void onSuccess() {
        fragment.getActivity().finish();
    }
}
