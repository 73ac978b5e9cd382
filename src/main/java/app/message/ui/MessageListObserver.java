/*
 * Reacts to a new conversation list for the message fragment by switching between the list and the
 * empty page. Only a non-empty list is passed to the adapter. The value must be an ArrayList.
 */
package app.message.ui;

import android.view.View;

import androidx.lifecycle.Observer;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.message.MessageListFragment;

import java.util.ArrayList;
import java.util.Objects;

public final class MessageListObserver implements Observer {
    public final MessageListFragment fragment;

    public MessageListObserver(MessageListFragment fragment) {this.fragment = fragment;}

    @Override
    public final void onChanged(Object t) {
        MessageListFragment fragment = this.fragment;
        // A value that is not an ArrayList fails this cast, and a null value fails at size()
        // below.
        ArrayList conversations = (ArrayList)t;
        Objects.requireNonNull(fragment);
        // An empty list shows the empty page and hides the list, and a non-empty one hides
        // the empty page again.
        if (conversations.size() > 0) {
            fragment.emptyPage.setVisibility(View.GONE);
            fragment.messageList.setVisibility(View.VISIBLE);
            // The adapter is updated only here, so an empty result leaves its old conversations in
            // place behind the hidden list.
            fragment.adapter.setConversations(conversations);
        } else {
            fragment.emptyPage.setVisibility(View.VISIBLE);
            // The empty message text is reset on every empty result.
            fragment.emptyText.setText(R.string.no_new_msg);
            fragment.messageList.setVisibility(View.GONE);
        }
    }
}
