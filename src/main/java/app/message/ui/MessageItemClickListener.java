/*
 * Click listener for a message row whose constructor and click handler both do nothing, so clicks
 * have no effect.
 */
package app.message.ui;

import android.view.View;

import com.zenbezo.minishare.ui.activity.message.MessageListAdapter;

public class MessageItemClickListener implements View.OnClickListener {
    public MessageItemClickListener(MessageListAdapter.MessageViewHolder holder) {

    }

    @Override
    public void onClick(View v) {

    }
}
