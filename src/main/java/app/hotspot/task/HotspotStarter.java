/*
 * Base for hotspot starters: subclasses implement startHotspot and buildCommand, and cancel() only
 * raises the cancelled flag that subclasses check.
 */
package app.hotspot.task;

import app.transfer.SendOptions;

public abstract class HotspotStarter {
    public boolean cancelled;

    public abstract StartResult startHotspot(int timeout, String ssid, String password, int channel);

    public abstract String buildCommand(String ssid, String password, int timeout, SendOptions config, boolean extra);

    public void cancel() {
        this.cancelled = true;
    }

    /**
     * fail() and succeed() keep success and reason consistent, and reason is 0 after succeed().
     * The other fields are filled in directly by the starter.
     */
    public static class StartResult {
        public int reason;
        public String key;
        public String password;
        public String ssid;
        public boolean success;
        public int channel;
        public int status;

        public void fail(int reason) {
            this.success = false;
            this.reason = reason;
        }

        public void succeed() {
            this.success = true;
            this.reason = 0;
        }
    }
}
