/*
 * Loads the usb-helper native library once at class load, records success in loaded, and declares
 * native entry points; getErrno wraps the errno one.
 */
package com.brivanix.usb.jni;

public class UsbHelper {
    public static boolean loaded = false;
    static {
        try {
            System.loadLibrary("usb-helper");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            loaded = false;
        }
    }
    public native static boolean clearHaltNative(int fd, int endpoint);
    public native static int getErrnoNative();
    public native static String getErrstrNative();

    public static int getErrno(){
        if(loaded){
            return getErrnoNative();
        } else {
            // Without the library, this fixed value is returned in place of a native result.
            return 1337;
        }
    }

}
