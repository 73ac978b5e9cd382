package com.brivanix.usb.jni;

public class LibUsb {

    /**
     * Stays false when the native library cannot be loaded; every wrapper checks it before calling
     * into native code.
     */
    public static boolean loaded = false;

    /** Devices go through the Android USB host API unless this is set. */
    public static boolean UseLibusb = false;

    static {
        try {
            System.loadLibrary("libusbcom");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            loaded = false;
        }
    }

    /**
     * Single-slot array so nativeInit can write the native handle back into it; getHandle reads
     * slot 0, which is 0 until then.
     */
    public final long[] handles = new long[]{0};

    public static native int nativeBulkTransfer(long m_handle, int endpoint, byte[] data, int off, int cnt, int timeout);

    public native static int nativeClearHalt(long m_handle, int endpoint);

    public native static int nativeControlTransfer(long m_handle, int requestType, int request, int v, int i, byte[] bytes, int start, int length);

    public native static void nativeClose(long m_handle, int fd);

    public native static boolean nativeInit(int fd, long[] memoryManager);

    /**
     * send bulk transfer synchronously
     *
     * @return result of the native transfer, or -1 if the native library is not loaded
     */
    public int bulkTransfer(int endpoint, byte[] buffer, int offset, int cnt, int tmo) {
        if (loaded) {
            return nativeBulkTransfer(this.getHandle(), endpoint, buffer, offset, cnt, tmo);
        }else{
            // The same -1 is returned when the library is missing, so callers cannot tell that
            // case from a native failure that also returns -1.
            return -1;
        }
    }

    public final long getHandle(){
        return handles[0];
    }
}
