package app.transfer.axml;

/**
 * Header of the string pool chunk; stringsStart counts from the start of the chunk.
 */
public class StringPoolHeader extends ChunkHeader {
    public int stringCount;
    public int styleCount;
    public long flags;
    public long stringsStart;
    public long stylesStart;

    public StringPoolHeader(short chunkType, int headerSize, long chunkSize) {
        super(chunkType, headerSize, chunkSize);
    }
}
