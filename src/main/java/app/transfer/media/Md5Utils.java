package app.transfer.media;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex: of a text, of a whole file, of a file's first bytes.
 */
public class Md5Utils {

    public static String md5String(String text) {
        MessageDigest digest = newDigest();
        digest.update(text.getBytes(StandardCharsets.UTF_8));
        return toHex(digest.digest());
    }

    /** The whole file's digest, or null when it can't be read. */
    public static String getFileMd5(String path) {
        return computeMd5(path, Long.MAX_VALUE);
    }

    /** The digest of the file's first size bytes (all of it when shorter), or null when it can't be read. */
    public static String computeMd5(String path, long size) {
        MessageDigest digest = newDigest();
        byte[] buffer = new byte[64 * 1024];
        long left = size;
        try (InputStream in = new FileInputStream(path)) {
            int n;
            while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
                digest.update(buffer, 0, n);
                left -= n;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return toHex(digest.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
