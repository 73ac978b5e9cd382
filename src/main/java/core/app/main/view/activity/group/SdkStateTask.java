package core.app.main.view.activity.group;

import android.view.View;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.group.GroupLinkFragment;

/**
 * Runs after a link stopped without a peer: the link is over, the bar is cleared and the
 * other ways to join (QR scan) are shown.
 */
public class SdkStateTask implements Runnable {

    public final GroupLinkFragment fragment;
    public final int joinType;

    public SdkStateTask(GroupLinkFragment fragment, int joinType) {
        this.fragment = fragment;
        this.joinType = joinType;
    }

    @Override
    public void run() {
        if (fragment.mIsDestroyed || fragment.getView() == null) {
            return;
        }
        fragment.linkState = GroupLinkFragment.STATE_NONE;
        fragment.progressBar.setProgress(0);
        fragment.tipsText.setText(R.string.group_link_failed);
        fragment.failedLayout.setVisibility(View.VISIBLE);
    }
}
