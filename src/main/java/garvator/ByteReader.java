package garvator;

import java.io.IOException;

/**
 * The array overload reads at most length bytes into buffer, starting at offset.
 */
public interface ByteReader {
    int read() throws IOException;

    /**
     * Reads from the mFile to the array starting at the offset, for the given length in bytes.
     */
    int read(byte[] buffer, int offset, int length) throws IOException;
}
