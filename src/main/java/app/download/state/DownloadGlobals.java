package app.download.state;

import app.transfer.model.OwnerInfo;

/**
 * Process-wide static fields with no synchronization of their own.
 */
public class DownloadGlobals {
    public static OwnerInfo sharedHandler;
    public static int sharedCount;
    /**
     * The transfer protocol version this app speaks, stored on each received row.
     */
    public static int protocolVersion = 2;
}
