package com.zenbezo.minishare.manager.im.msg;

/**
 * The content of an IM message: text (TextMessageBody) or a command (CmdMessageBody).
 */
public abstract class MessageBody {
}
