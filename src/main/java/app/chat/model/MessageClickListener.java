/*
 * Click listener that does no work itself: every click sends an empty message with what 0 to the
 * given fragment's handler.
 */
package app.chat.model;

import android.view.View;

import com.zenbezo.minishare.ui.activity.group.GroupStartFragment;

public class MessageClickListener implements View.OnClickListener {

    public final GroupStartFragment fragment;

    public MessageClickListener(GroupStartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.handler.sendEmptyMessage(0);
    }
}
