/*
 * Reacts to a new list on the top-messages screen by showing the list or the empty page. A
 * non-empty list is passed to the adapter. An empty one leaves the adapter's old data untouched
 * and sets no empty text.
 */
package app.message.ui;

import android.view.View;

import androidx.lifecycle.Observer;

import com.zenbezo.minishare.ui.activity.message.MessageTopActivity;

import java.util.ArrayList;
import java.util.Objects;

public final class MessageTopObserver implements Observer {
    public final MessageTopActivity activity;

    public MessageTopObserver(MessageTopActivity activity) {this.activity = activity;}

    @Override
    public final void onChanged(Object t) {
        MessageTopActivity activity = this.activity;
        ArrayList contacts = (ArrayList)t;
        Objects.requireNonNull(activity);
        if (contacts.size() > 0) {
            activity.messageList.setVisibility(View.VISIBLE);
            activity.emptyPage.setVisibility(View.GONE);
            activity.adapter.setConversations(contacts);
        } else {
            activity.messageList.setVisibility(View.GONE);
            activity.emptyPage.setVisibility(View.VISIBLE);
        }
    }
}
