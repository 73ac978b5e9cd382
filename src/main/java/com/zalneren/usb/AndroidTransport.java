package com.zalneren.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;

/**
 * Transport over the Android USB host API: opens the device and claims the interface.
 */
public class AndroidTransport implements Transport {
    public final UsbDeviceConnection connection;
    public final UsbInterface usbInterface;
    public final UsbEndpoint outEndpoint;
    public final UsbEndpoint inEndpoint;

    public AndroidTransport(UsbManager usbManager, UsbDevice usbDevice, UsbInterface usbInterface, UsbEndpoint outEndpoint, UsbEndpoint inEndpoint) throws IOException {
        this.usbInterface = usbInterface;
        this.outEndpoint = outEndpoint;
        this.inEndpoint = inEndpoint;
        connection = usbManager.openDevice(usbDevice);
        if (connection == null) {
            throw new IOException("deviceConnection is null!");
        }
        if (!connection.claimInterface(usbInterface, true)) {
            throw new IOException("could not claim interface!");
        }
    }

    @Override
    public int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length) throws IOException {
        return connection.controlTransfer(requestType, request, value, index, buffer, length, TransportConfig.timeout);
    }

    @Override
    public int bulkOutTransfer(byte[] buffer, int offset, int length) throws IOException {
        int result = connection.bulkTransfer(outEndpoint, buffer, offset, length, TransportConfig.timeout);
        if (result < 0) {
            throw new IOException("Could not write to device, result == " + result);
        }
        return result;
    }

    @Override
    public int bulkInTransfer(byte[] buffer, int offset, int length) throws IOException {
        int result = connection.bulkTransfer(inEndpoint, buffer, offset, length, TransportConfig.timeout);
        if (result < 0) {
            throw new IOException("Could not read from device, result == " + result);
        }
        return result;
    }

    @Override
    public void close() throws IOException {
        connection.releaseInterface(usbInterface);
        connection.close();
    }
}
