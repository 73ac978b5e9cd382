package app.main.client.ui.activity.chat.transfer;

/**
 * What the chat list learns about a message's upload.
 */
public class TransferEvent {
    /**
     * One upload's state: type is the upload task's status (0 done, 8 queued, 9 running, others
     * failed), progress its percent, payload the chat message it carries.
     */
    public static class Info {
        public int type;
        public double progress;
        public Object payload;
    }
}
