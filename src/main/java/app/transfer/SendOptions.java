package app.transfer;

/**
 * Options for a file transfer operation.
 */
public class SendOptions {
    public int type;
    public int visibility;
    public int priority = 0;
    public boolean secure;
    public String tag;
    /** Hotspot channel or frequency; 0 picks one. */
    public int channel;
    /** The user turns the hotspot on in the system settings. */
    public boolean manual;
    /** A prepared group command, used with type 3. */
    public String groupCommand;

    public SendOptions setVisible(boolean visible) {
        if (visible) {
            this.visibility = 0;
        } else {
            this.visibility = 1;
        }
        return this;
    }
}
