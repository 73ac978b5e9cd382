/*
 * Contract for a mounted volume: root and path lookup, a label, and a read-only switch.
 */
package garvator;

import java.io.IOException;

public interface FileSystem {

    void setReadOnly(boolean readOnly) throws IOException;

    FsNode getRoot() throws IOException;

    String getLabel();

    FsNode getChild(String path) throws IOException;
}
