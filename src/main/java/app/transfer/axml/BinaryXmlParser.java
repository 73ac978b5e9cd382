package app.transfer.axml;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads a binary XML document (an APK's compiled AndroidManifest.xml) chunk by chunk; the chunk
 * bodies are read by the caller.
 */
public class BinaryXmlParser {
    public static final short TYPE_STRING_POOL = 0x0001;
    public static final short TYPE_RESOURCE_MAP = 0x0180;

    /** Attributes whose numeric values stand for named constants. */
    public static final Set<String> resolvableAttributes = new HashSet<>(Arrays.asList(
            "launchMode", "screenOrientation", "installLocation"));

    public ByteBuffer buffer;
    public XmlCallback callback;
    public StringPool stringPool;
    public String[] resourceNames;

    public BinaryXmlParser(ByteBuffer buffer) {
        this.buffer = buffer.duplicate();
        this.buffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Reads the header at the current position and leaves the position at the chunk's body;
     * null when no whole header is left.
     */
    public ChunkHeader readChunkHeader() {
        int start = buffer.position();
        if (buffer.remaining() < 8) {
            return null;
        }
        short type = buffer.getShort();
        int headerSize = buffer.getShort() & 0xffff;
        long chunkSize = buffer.getInt() & 0xffffffffL;
        ChunkHeader header;
        if (type == TYPE_STRING_POOL) {
            StringPoolHeader pool = new StringPoolHeader(type, headerSize, chunkSize);
            pool.stringCount = buffer.getInt();
            pool.styleCount = buffer.getInt();
            pool.flags = buffer.getInt() & 0xffffffffL;
            pool.stringsStart = buffer.getInt() & 0xffffffffL;
            pool.stylesStart = buffer.getInt() & 0xffffffffL;
            header = pool;
        } else if (type == TYPE_RESOURCE_MAP) {
            header = new ResourceMapHeader(type, headerSize, chunkSize);
        } else {
            header = new ChunkHeader(type, headerSize, chunkSize);
        }
        if (start + headerSize > buffer.limit()) {
            return null;
        }
        buffer.position(start + headerSize);
        return header;
    }

    /**
     * The name of a numeric value of a resolvable attribute, or the value itself when it names
     * nothing known.
     */
    public String resolveAttributeValue(String name, String value) {
        int v = Integer.parseInt(value);
        String[] names;
        if ("launchMode".equals(name)) {
            names = new String[]{"standard", "singleTop", "singleTask", "singleInstance"};
        } else if ("installLocation".equals(name)) {
            names = new String[]{"auto", "internalOnly", "preferExternal"};
        } else if ("screenOrientation".equals(name)) {
            names = new String[]{"landscape", "portrait", "user", "behind", "sensor", "nosensor"};
        } else {
            return value;
        }
        return v >= 0 && v < names.length ? names[v] : value;
    }
}
