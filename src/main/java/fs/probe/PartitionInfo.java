/*
 * Records a partition's start offset in bytes, which FsDetector passes to BlockFSDeviceIO.
 */
package fs.probe;

public class PartitionInfo {
    public long startOffset;

    public PartitionInfo(int i, long partitionOffset, long partitionSize) {
        this.startOffset = partitionOffset;
    }
}
