/*
 * Opens a file system on a block device. Releasable treats a null result or an exception as no
 * match.
 */
package garvator;

import com.brivanix.fs.BlockFSDeviceIO;

import java.io.IOException;

public interface FileSystemProvider {
    FileSystem open(BlockFSDeviceIO partition) throws IOException;
}
