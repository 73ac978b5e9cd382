package app.download.batch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.transfer.model.EncryptionKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** An encrypted download stream is read back as the sender's plain bytes. */
public class DecryptingInputStreamTest {

    private static final EncryptionKey KEY = new EncryptionKey("k1k1k1", "k2k2k2", new byte[]{1, 2, 3, 4, 5, 6, 7, 8});

    /** The sender's side: AES blocks under the key made from the first 4 chars of each key part. */
    private static byte[] encrypt(byte[] plain, int paddedLength) throws Exception {
        PBEKeySpec spec = new PBEKeySpec("k1k1k2k2".toCharArray(), KEY.salt, 5123, 256);
        byte[] raw = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, "AES"));
        byte[] padded = new byte[paddedLength];
        System.arraycopy(plain, 0, padded, 0, plain.length);
        return cipher.doFinal(padded);
    }

    private static byte[] readAll(DecryptingInputStream in, int chunk) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[chunk];
        int n;
        while ((n = in.read(buf, 0, chunk)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void decryptsToThePlainBytesWithoutThePadding() throws Exception {
        byte[] plain = new byte[1000];
        new Random(7).nextBytes(plain);
        // the downloader's encrypted length: the plain length rounded up to the next 16-byte block
        int encryptedLength = (1000 / 16 + 1) * 16;
        byte[] encrypted = encrypt(plain, encryptedLength);

        DecryptingInputStream in = new DecryptingInputStream(new ByteArrayInputStream(encrypted), KEY,
                plain.length, encryptedLength, Cipher.DECRYPT_MODE);
        assertArrayEquals(plain, readAll(in, 4096));
    }

    /** Reads smaller than a block keep the rest of the decrypted block for the next read. */
    @Test
    public void smallReadsGiveTheSameBytes() throws Exception {
        byte[] plain = new byte[300];
        new Random(3).nextBytes(plain);
        int encryptedLength = (300 / 16 + 1) * 16;
        byte[] encrypted = encrypt(plain, encryptedLength);

        DecryptingInputStream in = new DecryptingInputStream(new ByteArrayInputStream(encrypted), KEY,
                plain.length, encryptedLength, Cipher.DECRYPT_MODE);
        byte[] back = readAll(in, 7);
        assertEquals(plain.length, back.length);
        assertArrayEquals(plain, back);
    }
}
