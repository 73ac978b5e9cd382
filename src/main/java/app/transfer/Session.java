/*
 * Holds one transfer session's role, token, options and address; role 1 marks the host. getMode
 * returns the options' priority, or 0 without options, while getToken, for a non-host with no
 * token, takes the hotspot IP and caches it in token.
 */
package app.transfer;

import app.util.WifiUtils;

/**
 * A transfer session between two endpoints.
 */
public class Session {
    public int role;
    public String token;
    public SendOptions options;
    public String label;
    public int priority;
    public String address;
    public String path;
    public int status = -1;

    public Session(int role, String token, int priority, SendOptions options) {
        this.role = role;
        this.token = token;
        this.options = options;
        this.priority = priority;
    }

    public int getMode() {
        if (options != null) {
            return options.priority;
        }
        return 0;
    }

    public String getToken() {
        if (token != null) return token;
        if (!isHost()) {
            token = WifiUtils.getHotspotIp();
        }
        return token;
    }

    public boolean isHost() {
        return role == 1;
    }
}
