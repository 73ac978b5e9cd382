/*
 * A single closeable stream type that can seek, read, write and change its length.
 */
package garvator;

import java.io.Closeable;
import java.io.IOException;

public interface RandomAccessStream extends Closeable, Seekable, ByteReader, ByteWriter {

    void setLength(long newLength) throws IOException;
}
