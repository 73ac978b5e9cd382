package garvator;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The far end of a USB connection in tests: a mass storage device answering SCSI commands over
 * the bulk-only transport from a disk image file (one LUN, 512-byte blocks).
 */
@Implements(UsbDeviceConnection.class)
public class ShadowScsiDisk {
    public static RandomAccessFile image;
    public static int commands;

    private final ByteBuffer pendingIn = ByteBuffer.allocate(1 << 20);
    private int writeTag;
    private long writePos;
    private int writeRemaining;

    public ShadowScsiDisk() {
        pendingIn.flip();
    }

    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        return true;
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface intf) {
        return true;
    }

    @Implementation
    protected void close() {
    }

    /** GET MAX LUN: one unit. */
    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        buffer[0] = 0;
        return 1;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        try {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                int n = Math.min(length, pendingIn.remaining());
                pendingIn.get(buffer, offset, n);
                return n;
            }
            if (writeRemaining > 0) {
                image.seek(writePos);
                image.write(buffer, offset, length);
                writePos += length;
                writeRemaining -= length;
                if (writeRemaining <= 0) {
                    answer(writeTag, null, 0);
                }
                return length;
            }
            command(ByteBuffer.wrap(buffer, offset, length).order(ByteOrder.LITTLE_ENDIAN));
            return length;
        } catch (IOException e) {
            return -1;
        }
    }

    private void command(ByteBuffer cbw) throws IOException {
        commands++;
        if (cbw.remaining() != 31 || cbw.getInt() != 0x43425355) {
            throw new IOException("not a CBW");
        }
        int tag = cbw.getInt();
        cbw.position(cbw.position() + 7);
        byte[] cb = new byte[16];
        cbw.get(cb);
        ByteBuffer c = ByteBuffer.wrap(cb);
        switch (cb[0]) {
            case 0x12: // INQUIRY: a direct access block device
                answer(tag, new byte[36], 0);
                break;
            case 0x00: // TEST UNIT READY
                answer(tag, null, 0);
                break;
            case 0x25: // READ CAPACITY(10)
                answer(tag, ByteBuffer.allocate(8).putInt((int) (image.length() / 512 - 1)).putInt(512).array(), 0);
                break;
            case 0x28: { // READ(10)
                long lba = c.getInt(2) & 0xffffffffL;
                int blocks = c.getShort(7) & 0xffff;
                byte[] data = new byte[blocks * 512];
                if ((lba + blocks) * 512 > image.length()) {
                    answer(tag, data, 1);
                    break;
                }
                image.seek(lba * 512);
                image.readFully(data);
                answer(tag, data, 0);
                break;
            }
            case 0x2a: // WRITE(10)
                writeTag = tag;
                writePos = (c.getInt(2) & 0xffffffffL) * 512;
                writeRemaining = (c.getShort(7) & 0xffff) * 512;
                break;
            default:
                answer(tag, null, 1);
        }
    }

    private void answer(int tag, byte[] data, int status) {
        pendingIn.compact();
        if (data != null) {
            pendingIn.put(data);
        }
        pendingIn.order(ByteOrder.LITTLE_ENDIAN).putInt(0x53425355).putInt(tag).putInt(0).put((byte) status);
        pendingIn.flip();
    }
}
