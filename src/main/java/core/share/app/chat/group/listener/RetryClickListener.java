package core.share.app.chat.group.listener;

import android.view.View;

import com.zenbezo.minishare.ui.activity.group.GroupStartFragment;

/**
 * Starts the group again with the same hotspot type after a failed start.
 */
public class RetryClickListener implements View.OnClickListener {

    public final GroupStartFragment fragment;

    public RetryClickListener(GroupStartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.handler.sendEmptyMessage(0);
    }
}
