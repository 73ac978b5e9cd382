/*
 * Encodes bytes with the standard Base64 alphabet but adds no padding, and escapes three
 * characters as two-letter sequences so the output never contains '+' or '/'. decodeTable maps
 * each alphabet character back to its 6-bit index.
 */
package device.identity;

public class SafeBase64 {

    public static char[] alphabet;

    public static byte[] decodeTable;

    static {
        alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
        decodeTable = new byte[128];
        for (int i = 0; i < SafeBase64.alphabet.length; ++i) {
            SafeBase64.decodeTable[SafeBase64.alphabet[i]] = (byte)i;
        }
    }

    // 'i', '+' and '/' are written as "ia", "ib" and "ic"
    public static String encode(final byte[] array) {
        final StringBuilder sb = new StringBuilder(array.length * 2);
        try {
            int n = 0;
            int n2 = 0;
            final int length = array.length;
            int i = 0;
            while (i < length) {
                // Bits accumulate in n and leave six at a time from the top. One byte 0xFF first
                // emits index 63, which is '/' and is written "ic". The 2 leftover bits 11 then go
                // to the tail step.
                n = n << 8 | array[i] & 0xFF;
                n2 += 8;
                while (n2 > 5) {
                    final char c = SafeBase64.alphabet[n >> (n2 -= 6)];
                    sb.append((c == 'i') ? "ia" : ((c == '+') ? "ib" : ((c == '/') ? "ic" : String.valueOf(c))));
                    n &= (1 << n2) - 1;
                }
                ++i;
            }
            // Leftover bits are shifted up with zeros on the right: the 11 from above becomes
            // index 48, 'w', so 0xFF encodes as "icw".
            if (n2 > 0) {
                final char c2 = SafeBase64.alphabet[n << 6 - n2];
                sb.append((c2 == 'i') ? "ia" : ((c2 == '+') ? "ib" : ((c2 == '/') ? "ic" : String.valueOf(c2))));
            }
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
        return sb.toString();
    }
}
