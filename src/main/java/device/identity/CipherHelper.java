/*
 * Encrypts and decrypts strings with AES under one static key, using two shared ciphers set up
 * once in the static block, and adds Base64, hex and MD5 helpers on top. If setup throws, the
 * affected cipher stays null, and the encrypt and decrypt helpers then return unencrypted data
 * instead of failing.
 */
package device.identity;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CipherHelper {

    public static Cipher decryptCipher;

    public static Cipher encryptCipher;

    public static byte[] key;

    public static final String className = CipherHelper.class.getName();

    static {
        // placeholder 16-byte AES key
        CipherHelper.key = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, };
        CipherHelper.encryptCipher = null;
        CipherHelper.decryptCipher = null;
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(CipherHelper.key, "AES");
            (CipherHelper.encryptCipher = Cipher.getInstance("AES")).init(1, secretKeySpec);
            (CipherHelper.decryptCipher = Cipher.getInstance("AES")).init(2, secretKeySpec);
        }
        catch (NoSuchAlgorithmException ex) {
            // Setup errors are swallowed, which leaves any cipher not yet assigned as null.
            ex.getMessage();
        }
        catch (NoSuchPaddingException ex3) {
            ex3.getMessage();
        }
        catch (InvalidKeyException ex5) {
            ex5.getMessage();
        }
    }

    /**
     * Each byte becomes exactly two lowercase hex digits: -1 is shifted to 255 and gives "ff", and
     * 10 gets a leading zero and gives "0a".
     */
    public static String toHex(final byte[] array) {
        final StringBuilder sb = new StringBuilder();
        for (int length = array.length, i = 0; i < length; ++i) {
            int j = array[i];
            if (j < 0) {
                j += 256;
            }
            if (j < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(j));
        }
        return sb.toString();
    }

    /**
     * Empty or null input returns "". Decoding uses NO_WRAP (flag 2) outside the try, so malformed
     * Base64 throws. A failed decryption instead returns the decoded bytes as text.
     */
    public static String decryptBase64(final String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        final byte[] decode = Base64.decode(s, 2);
        try {
            final byte[] doFinal = CipherHelper.decryptCipher.doFinal(decode);
            return new String(doFinal);
        }
        catch (Exception ex) {
            ex.getMessage();
            return new String(decode);
        }
    }

    /**
     * Any failure, including a null encryptCipher, returns the input array unchanged, so the
     * result alone does not show whether encryption happened.
     */
    public static byte[] encrypt(final byte[] array) {
        try {
            final byte[] doFinal = CipherHelper.encryptCipher.doFinal(array);
            return doFinal;
        }
        catch (IllegalBlockSizeException ex) {
            ex.getMessage();
            return array;
        }
        catch (BadPaddingException ex3) {
            ex3.getMessage();
            return array;
        }
        catch (Exception ex5) {
            ex5.printStackTrace();
            return array;
        }
    }

    /**
     * The plaintext uses the platform charset, and flag 2 is NO_WRAP, as in decryptBase64.
     */
    public static String encryptToBase64(final String s) {
        return Base64.encodeToString(encrypt(s.getBytes()), 2);
    }

    /**
     * Hashes the encrypted Base64 form rather than the raw input, so the 32-character hex result
     * also depends on the key. An encoding failure yields "", while a missing MD5 algorithm is
     * rethrown unchecked.
     */
    public static String md5Hex(final String s) {
        final String encryptToBase64 = encryptToBase64(s);
        String hex;
        try {
            final MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.reset();
            instance.update(encryptToBase64.getBytes("utf-8"));
            hex = toHex(instance.digest());
        }
        catch (NoSuchAlgorithmException cause) {
            throw new RuntimeException(cause);
        }
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            hex = "";
        }
        return hex;
    }
}
