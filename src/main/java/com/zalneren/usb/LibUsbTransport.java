package com.zalneren.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.brivanix.usb.PipeException;
import com.brivanix.usb.jni.LibUsb;
import com.brivanix.usb.jni.UsbHelper;

import java.io.IOException;

/**
 * Transport through the native libusb wrapper, on the file descriptor of a connection opened by
 * the Android USB host API.
 */
public class LibUsbTransport implements Transport {
    public final UsbDeviceConnection connection;
    public final UsbInterface usbInterface;
    public final UsbEndpoint outEndpoint;
    public final UsbEndpoint inEndpoint;
    public final LibUsb libUsb = new LibUsb();

    public LibUsbTransport(UsbManager usbManager, UsbDevice usbDevice, UsbInterface usbInterface, UsbEndpoint outEndpoint, UsbEndpoint inEndpoint) throws IOException {
        this.usbInterface = usbInterface;
        this.outEndpoint = outEndpoint;
        this.inEndpoint = inEndpoint;
        connection = usbManager.openDevice(usbDevice);
        if (connection == null) {
            throw new IOException("deviceConnection is null!");
        }
        if (!LibUsb.loaded || !LibUsb.nativeInit(connection.getFileDescriptor(), libUsb.handles)) {
            connection.close();
            throw new IOException("libusb init failed");
        }
    }

    @Override
    public int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length) throws IOException {
        int result = LibUsb.nativeControlTransfer(libUsb.getHandle(), requestType, request, value, index, buffer, 0, length);
        if (result < 0) {
            throw new IOException("libusb control transfer failed: " + result);
        }
        return result;
    }

    @Override
    public int bulkOutTransfer(byte[] buffer, int offset, int length) throws IOException {
        return check(libUsb.bulkTransfer(outEndpoint.getAddress(), buffer, offset, length, TransportConfig.timeout), outEndpoint);
    }

    @Override
    public int bulkInTransfer(byte[] buffer, int offset, int length) throws IOException {
        return check(libUsb.bulkTransfer(inEndpoint.getAddress(), buffer, offset, length, TransportConfig.timeout), inEndpoint);
    }

    /** A stalled endpoint (EPIPE) is cleared and reported as a PipeException. */
    public final int check(int result, UsbEndpoint endpoint) throws IOException {
        if (result >= 0) {
            return result;
        }
        if (UsbHelper.getErrno() == 32) {
            LibUsb.nativeClearHalt(libUsb.getHandle(), endpoint.getAddress());
            throw new PipeException();
        }
        throw new IOException("libusb bulk transfer failed: " + result);
    }

    @Override
    public void close() throws IOException {
        LibUsb.nativeClose(libUsb.getHandle(), connection.getFileDescriptor());
        connection.close();
    }
}
