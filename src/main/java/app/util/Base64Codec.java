/*
 * encode packs bits six at a time, most significant first, into alphabet characters and escapes
 * three of them; decode undoes the escapes and regroups the bits eight at a time, so
 * decode(encode(b).toCharArray()) gives b back.
 */
package app.util;

import java.io.ByteArrayOutputStream;

/**
 *  Codec of base64, with 'i', '+' and '/' escaped as "ia", "ib" and "ic".
 */
public class Base64Codec {

    public static char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    /**
     * Only ASCII codes are covered; characters outside the alphabet keep the default 0, which is
     * the value of 'A'.
     */
    public static byte[] reverseAlphabet = new byte[128];

    static {
        for (int i = 0; i < alphabet.length; i++) {
            reverseAlphabet[alphabet[i]] = (byte) i;
        }
    }

    public static byte[] decode(char[] encoding) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(encoding.length);
        try {
            int value = 0;
            int bitCount = 0;
            for (int index = 0; index < encoding.length; index++) {
                char c = encoding[index];
                // An 'i' not followed by a, b or c is undone by stepping back and decoding it as a
                // plain 'i'.
                if (c == 'i') {
                    index++;
                    char next = encoding[index];
                    if (next == 'a') {
                        c = 'i';
                    } else if (next == 'b') {
                        c = '+';
                    } else if (next == 'c') {
                        c = '/';
                    } else {
                        index--;
                        c = encoding[index];
                    }
                }
                value = (value << 6) | reverseAlphabet[c];
                bitCount += 6;
                // Once 8 or more bits are held, the top 8 are written out and removed; fewer than
                // 8 bits left at the end are dropped. For example, "ibw" decodes as 62 then 48,
                // which are the 12 bits 111110110000 and give the single byte 0xFB.
                while (bitCount > 7) {
                    bitCount -= 8;
                    byteArrayOutputStream.write(value >> bitCount);
                    value &= (1 << bitCount) - 1;
                }
            }
        } catch (Exception e) {
            // Malformed input ends decoding early.
        }
        return byteArrayOutputStream.toByteArray();
    }

    public static String encode(byte[] data) {
        StringBuffer stringBuffer = new StringBuffer(data.length * 2);
        try {
            int value = 0;
            int bitCount = 0;
            for (int index = 0; index < data.length; index++) {
                value = (value << 8) | (data[index] & 255);
                bitCount += 8;
                while (bitCount > 5) {
                    char c = alphabet[value >> (bitCount - 6)];
                    stringBuffer.append(c == 'i' ? "ia" : c == '+' ? "ib" : c == '/' ? "ic" : String.valueOf(c));
                    bitCount -= 6;
                    value &= (1 << bitCount) - 1;
                }
            }
            // A last group of fewer than 6 bits is padded with zero bits on the right: 0xFB
            // encodes as 62, written "ib", then its last two bits 11 become 110000, which is 48,
            // 'w', giving "ibw".
            if (bitCount > 0) {
                char last = alphabet[value << (6 - bitCount)];
                String valueOf = last == 'i' ? "ia" : last == '+' ? "ib" : last == '/' ? "ic" : String.valueOf(last);
                stringBuffer.append(valueOf);
            }
        } catch (Exception e) {
        }
        return stringBuffer.toString();
    }
}
