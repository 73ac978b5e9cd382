package garvator;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A device addressed in whole blocks: reads and writes start at a block number (LBA) and fill or
 * drain the buffer's remaining bytes, which are a whole number of blocks.
 */
public interface BlockDevice {
    int getBlockSize();

    void read(long lba, ByteBuffer dst) throws IOException;

    void write(long lba, ByteBuffer src) throws IOException;
}
