/*
 * Click listener that resends its stored ImMessage through ChatMessageSender with retry true and
 * mobile false, so a message with a stored upload id is enqueued as a continuation instead of
 * being marked failed.
 */
package chat.media;

import android.view.View;

import com.zenbezo.minishare.manager.im.msg.ImMessage;

public class ResendClickListener2 implements View.OnClickListener {

    public final ImMessage message;
    public final ChatMessageSender chat;

    public ResendClickListener2(ChatMessageSender chat, ImMessage msg) {
        this.chat = chat;
        this.message = msg;
    }

    @Override
    public void onClick(View v) {
        this.chat.sendMessage(message, true, false);
    }

}
