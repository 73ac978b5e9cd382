/*
 * Wraps a native MD5 library behind static helpers and instance methods. The library is loaded
 * once when the class initialises. The safe* methods check the resulting flag and return empty or
 * null results instead of calling native code. byteHEX turns digest bytes into uppercase hex text.
 */
package com.brivanix.sdk.jni;

import app.text.StringUtils2;

public class DmMD5 {

    /**
     * True only after System.loadLibrary succeeded; a failed load is swallowed and leaves it
     * false.
     */
    public static boolean init;

    private long mNativeMd5Context;

    static {
        try {
            System.loadLibrary("md5");
            init = true;
        } catch (Throwable t) {
        }
    }


    public static String byteHEX(byte byteValue) {
        char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
                'B', 'C', 'D', 'E', 'F'};
        // The 0x0f mask removes sign extension. For example, (byte)0xAB is -85, >>> 4 gives
        // 0x0FFFFFFA, and masking leaves 0xA, so the result is "AB".
        char tempA = HEX_DIGITS[(byteValue >>> 4) & 0x0f];
        char tempB = HEX_DIGITS[byteValue & 0x0f];
        String str = new String(new char[]{tempA, tempB});
        return str;
    }

    public static String byteHEX(byte[] bytes) {
        String str = "";
        for (byte b : bytes) {
            // An empty array gives "".
            str = StringUtils2.builder(str).append(byteHEX(b)).toString();
        }
        return str;
    }


    private native void init(byte[] key);

    private native byte[] update(byte[] message, int off, int len);

    private native byte[] digest();

    private native void reset();

    /**
     * Returns an empty array when the native library is not loaded.
     */
    public byte[] safeDigest() {
        if (init) {
            return digest();
        }
        return new byte[0];
    }

    public void safeInit(byte[] key) {
        if (init) {
            init(key);
        }
    }

    public void safeReset() {
        if (init) {
            reset();
        }
    }

    public byte[] safeUpdate(byte[] message, int off, int len) {
        if (init) {
            return update(message, off, len);
        }
        // Null, not an empty array, is what callers get when the library is missing.
        return null;
    }
}
