package com.zenbezo.minishare.manager.im.msg;

import java.util.HashMap;

/**
 * A command message: its action and string parameters (z_msg_type and such).
 */
public class CmdMessageBody extends MessageBody {
    public String action;
    public HashMap<String, String> params = new HashMap<>();

    public CmdMessageBody(String action) {
        this.action = action;
    }

    public CmdMessageBody(String action, HashMap<String, String> params) {
        this.action = action;
        if (params != null) {
            this.params = params;
        }
    }

    @Override
    public String toString() {
        return "cmd:\"" + action + "\" " + params;
    }
}
