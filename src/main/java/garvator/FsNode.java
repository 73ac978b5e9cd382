/*
 * A node addressed by path that can report existence, parent and kind. It can be viewed as a
 * directory or a UsbFile, and nodes are comparable.
 */
package garvator;

import com.brivanix.fs.UsbFile;

import java.io.IOException;

public interface FsNode extends Comparable<FsNode> {
    public FsDirectory asDirectory() throws IOException;

    public String getPath();

    public boolean exists() throws IOException;

    public FsNode getParent() throws IOException;

    boolean isFile() throws IOException;

    UsbFile asUsbFile() throws IOException;
}
