package garvator;

import java.io.IOException;

/**
 * The array overload writes length bytes taken from buffer starting at offset.
 */
public interface ByteWriter {
    void write(int b) throws IOException;

    /**
     * Writes from the buffer to the mFile.
     */
    void write(byte[] buffer, int offset, int length) throws IOException;

    void flush() throws IOException;
}
