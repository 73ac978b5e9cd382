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

    public SendOptions setVisible(boolean visible) {
        if (visible) {
            this.visibility = 0;
        } else {
            this.visibility = 1;
        }
        return this;
    }
}
