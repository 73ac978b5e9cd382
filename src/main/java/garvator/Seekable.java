package garvator;

import java.io.IOException;

/**
 * Positions and lengths are longs, so offsets beyond the int range are allowed.
 */
public interface Seekable {
    /**
     * The Seek Position. i.e. where the current position in the mFile is.
     */
    long getPosition() throws IOException;

    /**
     * Move to position in mFile.
     */
    void seek(long pos) throws IOException;

    long length() throws IOException;
}
