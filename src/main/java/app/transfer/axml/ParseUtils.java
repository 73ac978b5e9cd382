package app.transfer.axml;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Readers for the small fields of a binary XML document.
 */
public class ParseUtils {
    public static final Charset UTF_8 = StandardCharsets.UTF_8;

    /**
     * A UTF-8 pool length: one byte, or two when the first has its high bit set.
     */
    public static int readLength(ByteBuffer buffer) {
        int length = buffer.get() & 0xff;
        if ((length & 0x80) != 0) {
            length = ((length & 0x7f) << 8) | (buffer.get() & 0xff);
        }
        return length;
    }

    /**
     * Reads an 8-byte Res_value: size, a zero byte, data type and data.
     */
    public static ResourceValue readResValue(ByteBuffer buffer, StringPool stringPool) {
        buffer.getShort();
        buffer.get();
        int dataType = buffer.get() & 0xff;
        int data = buffer.getInt();
        String string = null;
        if (dataType == ResourceValue.TYPE_STRING && data >= 0 && data < stringPool.strings.length) {
            string = stringPool.strings[data];
        }
        return new ResourceValue(dataType, data, string);
    }
}
