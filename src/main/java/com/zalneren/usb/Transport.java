package com.zalneren.usb;

import java.io.IOException;

/**
 * The pipes of one USB mass storage interface: control transfers on endpoint zero and bulk
 * transfers on the interface's OUT and IN endpoints.
 */
public interface Transport {
    int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length) throws IOException;

    int bulkOutTransfer(byte[] buffer, int offset, int length) throws IOException;

    int bulkInTransfer(byte[] buffer, int offset, int length) throws IOException;

    void close() throws IOException;
}
