/*
 * Resends a chat message to its recipient when the device is online; clicks while offline do
 * nothing. The send handler's clear callback marks the message SUCCESS and swaps it into the
 * adapter. onResult does nothing, so a failed resend leaves the row as it was.
 */
package chat.media;

import android.view.View;

import app.im.sync.ImManager;

import com.zenbezo.minishare.manager.im.msg.ImMessage;
import com.zenbezo.minishare.ui.activity.chat.ChatListAdapter;

import device.identity.NetworkUtil;

public class ResendClickListener implements View.OnClickListener {
    public final ChatListAdapter adapter;
    public final ImMessage message;

    public ResendClickListener(ChatListAdapter adapter2, ImMessage msg) {
        this.adapter = adapter2;
        this.message = msg;
    }

    @Override
    public void onClick(View v) {
        if (NetworkUtil.isOnline()) {
            ImManager.getInstance().sendMessageToUser("/Inbox/chat", this.message, this.message.to, new ChatHandler() {
                @Override
                public void clear() {
                    ResendClickListener.this.message.status = ImMessage.Status.SUCCESS;
                    ResendClickListener.this.adapter.replaceMessage(ResendClickListener.this.message);
                }

                @Override
                public void onResult(int code, String reason) {
                }
            });
        }
    }
}
