/*
 * Directory operations: size, opening child directories and files by name, and listing child
 * nodes.
 */
package garvator;

import com.brivanix.fs.UsbFile;

import java.io.Closeable;
import java.io.IOException;

public interface FsDirectory extends FsEntry {
    public long getSize() throws IOException;

    FsDirectory openDir(String name) throws IOException;

    DirectoryListing list() throws IOException;

    UsbFile openFile(String name) throws IOException;

    /**
     * The listing is Closeable, so callers close it after iterating.
     */
    public interface DirectoryListing extends Iterable<FsNode>, Closeable {

    }
}
