package app.transfer.axml;

/**
 * Header of one chunk of a binary XML document: its type, header size and whole size in bytes.
 */
public class ChunkHeader {
    public short chunkType;
    public int headerSize;
    public long chunkSize;

    public ChunkHeader(short chunkType, int headerSize, long chunkSize) {
        this.chunkType = chunkType;
        this.headerSize = headerSize;
        this.chunkSize = chunkSize;
    }

    /** Bytes of the chunk after its header. */
    public int bodySize() {
        return (int) (chunkSize - headerSize);
    }
}
