/*
 * Finds which registered file system can mount a partition. It gives each FileSystemFactory
 * provider in turn a block device view shifted to the partition's start offset. The first provider
 * that returns a non-null FileSystem wins, and that file system is stored in a new FsDetector.
 */
package fs.probe;

import android.util.Log;

import garvator.FileSystem;
import garvator.FileSystemProvider;
import garvator.BlockDevice;

import com.brivanix.fs.BlockFSDeviceIO;
import com.brivanix.fs.FileSystemFactory;

import java.util.Iterator;

public class FsDetector {
    public static final String TAG = "a";
    public FileSystem fileSystem;

    /**
     * Tries each registered provider on the partition and returns the first
     * file system that mounts, or null if none does.
     */
    public static FsDetector detect(PartitionInfo partition, BlockDevice blockDevice) {
        try {
            FsDetector detector = new FsDetector();
            BlockFSDeviceIO io = new BlockFSDeviceIO(blockDevice, partition.startOffset);
            Iterator<FileSystemProvider> it = FileSystemFactory.providers.iterator();
            while (true) {
                if (!it.hasNext()) {
                    // Running out of providers throws the unsupported exception, which the outer
                    // catch turns into a warning and a null result.
                    throw new FileSystemFactory.UnsupportedFileSystemException();
                }
                FileSystemProvider p = it.next();
                FileSystem f;
                try {
                    f = p.open(io);
                } catch (Exception e) {
                    // A provider that throws is skipped just like one that returns null, so one
                    // failed attempt does not stop the search.
                    continue;
                }
                if (f != null) {
                    detector.fileSystem = f;
                    return detector;
                }
            }
        } catch (FileSystemFactory.UnsupportedFileSystemException e2) {
            Log.w(TAG, "Unsupported fs on partition");
            return null;
        }
    }
}
