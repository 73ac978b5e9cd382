/*
 * Callback contract for reporting bytes transferred, total size and elapsed time.
 */
package app.transfer.db;

public interface TransferProgressListener {
    void reportTransferred(long transferred);

    void reportTotalSize(long totalSize);

    void reportElapse(long elapse);
}
