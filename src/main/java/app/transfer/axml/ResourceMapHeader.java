package app.transfer.axml;

/**
 * Header of the resource map chunk: its body is one 32-bit attribute resource id per string.
 */
public class ResourceMapHeader extends ChunkHeader {
    public ResourceMapHeader(short chunkType, int headerSize, long chunkSize) {
        super(chunkType, headerSize, chunkSize);
    }
}
