/*
 * Wraps a source stream and runs its bytes through AES in ECB mode with no padding. The key is
 * derived with PBKDF2-HMAC-SHA1 from the first four bytes of two key strings plus a salt. The
 * constructor sets up the cipher and two counters: remaining holds the plain bytes still to hand
 * out, and totalLength holds the source bytes still to read. read(byte[],int,int) first drains
 * bytes kept from an earlier call, then reads a block-aligned chunk, runs it through the cipher,
 * copies what fits and keeps the overflow for the next call. skip uses the same path with a null
 * destination so the cipher stays in step.
 */
package app.download.batch;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import app.transfer.model.EncryptionKey;

public class DecryptingInputStream extends java.io.InputStream {
    public InputStream source = null;
    public Cipher cipher;
    /**
     * Bytes the caller may still receive; once it reaches zero every read returns -1.
     */
    public long remaining = 0;
    /**
     * Source bytes not yet read; it starts from the constructor's size argument and drops by each
     * source read.
     */
    public long totalLength = 0;

    public int bufferedCount = 0;
    /**
     * Holds cipher output that did not fit the caller's array. With a 16-byte block and byteCount
     * 1, the chunk is 32 bytes and 31 are kept, so 32 bytes always suffice.
     */
    public byte[] buffer = new byte[32];
    /**
     * The totalLength argument becomes remaining and size becomes the field totalLength, so the
     * two parameters swap names on the way in.
     */
    public DecryptingInputStream(InputStream stream, EncryptionKey keyInfo, long totalLength, long size, int mode)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeySpec key = null;
        {
            String k1 = keyInfo.primaryKey;
            String k2 = keyInfo.secondaryKey;
            byte[] s = keyInfo.salt;

            try {
                byte[] b1 = new byte[4];
                byte[] b2 = new byte[4];
                // Takes exactly four bytes of each key string in the platform charset; a string
                // shorter than four bytes throws here and is caught below.
                System.arraycopy(k1.getBytes(), 0, b1, 0, 4);
                System.arraycopy(k2.getBytes(), 0, b2, 0, 4);

                // The two four-byte pieces are joined into an eight-character password for PBKDF2.
                String x = new StringBuffer(16).append(new String(b1, "utf-8"))
                        .append(new String(b2, "utf-8")).toString();

                // A 256-bit derived key, so the cipher below runs AES-256.
                PBEKeySpec p = new PBEKeySpec(x.toCharArray(), s, 5123, 256);
                SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                byte[] encodedKey = f.generateSecret(p).getEncoded();
                key = new SecretKeySpec(encodedKey, "AES");
            } catch (Exception e) {
                // On any failure key stays null, cipher.init below throws, and that error is only
                // printed too; later update calls then fail and read ends the stream.
                e.printStackTrace();
            }
        }

        source = stream;

        try {
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.remaining = totalLength;
        this.totalLength = size;

        // In decrypt mode, a totalLength at least as large as size zeroes remaining, so the first
        // read returns -1.
        if (totalLength >= size && mode == Cipher.DECRYPT_MODE) {
            remaining = 0;
        }

        // In encrypt mode the same happens whenever remaining is not above size.
        if (remaining <= size && mode == Cipher.ENCRYPT_MODE) {
            remaining = 0;
        }
    }

    @Override
    public int read() throws IOException {
        // Returns 0 without touching the source; data only flows through the array form of read.
        return 0;
    }

    @Override
    public int available() {
        // Reports plain bytes left to deliver, not bytes the source can give without blocking.
        return (int) remaining;
    }

    @Override
    public void close() throws IOException {
        source.close();
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        if (remaining <= 0)
            return -1;

        int count = 0;

        // Bytes kept from the previous call are returned first, capped by the request and by
        // remaining.
        if (byteCount > 0 && bufferedCount > 0) {
            int ss = byteCount > bufferedCount ? bufferedCount : byteCount;
            // Kept bytes past the plain length are block padding and are not returned.
            if (ss > remaining)
                ss = (int) remaining;

            if (buffer != null)
                System.arraycopy(this.buffer, 0, buffer, byteOffset, ss);

            byteCount -= ss;
            bufferedCount = bufferedCount - ss;
            if (bufferedCount > 0) {
                // 剩余部分
                byte[] tmp = this.buffer;
                // Moves the unused kept bytes to the front so the next call copies from index 0.
                System.arraycopy(tmp, ss, tmp, 0, bufferedCount);
            }

            count += ss;
            remaining -= ss;
        }

        // A request fully met from kept bytes returns without reading the source.
        if (byteCount <= 0)
            return count;

        int blockSize = cipher.getBlockSize();
        // Rounds the request up to whole blocks and adds one block of read-ahead. For byteCount 20
        // and block size 16 this gives (1 + 19/16 + 1) * 16 = 48 bytes.
        int n = ((1 + (byteCount - 1) / blockSize) + 1) * blockSize;
        // Snapshot of the source bytes left before this read; if the read takes all of them, it is
        // the last chunk.
        int lastBlock = (int) totalLength;
        // Never asks the source for more bytes than are left.
        n = n > totalLength ? (int) totalLength : n;
        byte[] block = new byte[n];

        int read = source.read(block, 0, n);
        if (read == -1)
            return count;
        totalLength -= read;

        try {
            // 读到源数据的最后一块时调用doFinal
            byte[] dst;
            // Only the chunk that ends the source goes through doFinal; every earlier chunk goes
            // through update.
            if (read == lastBlock) {
                dst = cipher.doFinal(block, 0, read);
            } else {
                dst = cipher.update(block, 0, read);
            }

            // Copies the smallest of the cipher output, the bytes still wanted and remaining.
            int newLength = dst.length >= byteCount ? byteCount : dst.length;
            if (newLength > remaining) {
                newLength = (int) remaining;
            }

            if (newLength <= 0)
                return count;

            if (buffer != null)
                System.arraycopy(dst, 0, buffer, byteOffset + count, newLength);

            remaining -= newLength;
            count += newLength;

            // 尾块或者后续块，剩余部分
            if (dst.length > byteCount) {
                byte[] bff = this.buffer;
                int left = dst.length - byteCount;
                System.arraycopy(dst, byteCount, bff, bff == null ? 0 : 0, left);
                bufferedCount = left;
            }
        } catch (Exception e) {
            // Any cipher error ends the stream, because a zero remaining makes the next read
            // return -1.
            remaining = 0;
        }

        return count;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        // Casts the skip length to int and returns how many plain bytes were consumed, which can
        // be fewer than asked.
        return read(null, 0, (int) byteCount);
    }
}
