/*
 * Records the send result of one ImMessage. Method a marks it SUCCESS, saves it through
 * MessageStore and calls clear on the listener. Method b marks it FAIL and saves it, unless it is
 * already SUCCESS, then reports code 0 with "senderror". The listener may be null; the message
 * must not be.
 */
package app.im.mqtt.handler;

import app.im.sync.MessageStore;

import chat.media.ChatHandler;

import com.zenbezo.minishare.manager.im.msg.ImMessage;

import h.a.a.b.a.a;
import h.a.a.b.a.e_2;

public class SendCallBackHandler implements a {
    public ChatHandler listener;
    public ImMessage message;

    public SendCallBackHandler(ImMessage message, ChatHandler listener) {
        this.listener = listener;
        this.message = message;
    }

    @Override // h.a.a.b.a.a
    public void a(e_2 asyncActionToken) {
        this.message.status = ImMessage.Status.SUCCESS;
        MessageStore.getInstance().updateMessage(this.message);
        ChatHandler serverListener = this.listener;
        if (serverListener != null) {
            serverListener.clear();
        }
    }

    @Override // h.a.a.b.a.a
    public void b(e_2 asyncActionToken, Throwable exception) {
        // A message already marked SUCCESS keeps that status and is not saved again, but the
        // listener is still told of the error.
        if (this.message.status != ImMessage.Status.SUCCESS) {
            this.message.status = ImMessage.Status.FAIL;
            MessageStore.getInstance().updateMessage(this.message);
        }
        ChatHandler serverListener = this.listener;
        if (serverListener != null) {
            serverListener.onResult(0, "senderror");
        }
    }
}
