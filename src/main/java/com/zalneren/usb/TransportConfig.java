package com.zalneren.usb;

/**
 * Transport settings read when a device is set up.
 */
public class TransportConfig {
    /** Bulk transfer timeout in milliseconds. */
    public static int timeout = 5000;
    public static int flags = 0;
}
