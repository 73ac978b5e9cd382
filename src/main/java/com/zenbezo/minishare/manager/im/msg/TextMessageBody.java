package com.zenbezo.minishare.manager.im.msg;

/**
 * The text of a text message.
 */
public class TextMessageBody extends MessageBody {
    public String text;

    public TextMessageBody(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "txt:\"" + text + "\"";
    }
}
