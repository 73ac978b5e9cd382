package com.zalneren.usb.lun.scsi;

import com.zalneren.usb.Transport;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One logical unit of a USB mass storage device, driven with SCSI commands over the bulk-only
 * transport: each command goes out in a 31-byte command block wrapper (CBW), its data follows in
 * or out, and the device answers with a 13-byte command status wrapper (CSW).
 */
public class ScsiLun {
    public static final int CBW_SIGNATURE = 0x43425355;
    public static final int CSW_SIGNATURE = 0x53425355;

    public final Transport transport;
    public final byte lun;
    public int blockSize;
    public long lastBlock;
    public int tag;
    public final ByteBuffer cbw = ByteBuffer.allocate(31).order(ByteOrder.LITTLE_ENDIAN);
    public final byte[] csw = new byte[13];

    public ScsiLun(Transport transport, byte lun) {
        this.transport = transport;
        this.lun = lun;
    }

    /**
     * INQUIRY, TEST UNIT READY, then READ CAPACITY(10) for the block size and the last block.
     */
    public void init() throws IOException {
        byte[] inquiry = new byte[36];
        transfer(new byte[]{0x12, 0, 0, 0, 36, 0}, inquiry, 36, true);
        // peripheral device type 0 is a direct access block device
        if ((inquiry[0] & 0x1f) != 0) {
            throw new IOException("unsupported PeripheralDeviceType " + (inquiry[0] & 0x1f));
        }
        if (!transfer(new byte[]{0, 0, 0, 0, 0, 0}, null, 0, false)) {
            throw new IOException("device is not ready");
        }
        byte[] capacity = new byte[8];
        if (!transfer(new byte[]{0x25, 0, 0, 0, 0, 0, 0, 0, 0, 0}, capacity, 8, true)) {
            throw new IOException("read capacity failed");
        }
        ByteBuffer b = ByteBuffer.wrap(capacity);
        lastBlock = b.getInt() & 0xffffffffL;
        blockSize = b.getInt();
    }

    public int getBlockSize() {
        return blockSize;
    }

    public void read(long lba, ByteBuffer dst) throws IOException {
        rw((byte) 0x28, lba, dst, true);
    }

    public void write(long lba, ByteBuffer src) throws IOException {
        rw((byte) 0x2a, lba, src, false);
    }

    /** READ(10) or WRITE(10) of the buffer's remaining bytes, which are whole blocks. */
    public final void rw(byte opcode, long lba, ByteBuffer buffer, boolean in) throws IOException {
        int length = buffer.remaining();
        if (length % blockSize != 0) {
            throw new IllegalArgumentException("length must be a multiple of the block size");
        }
        int blocks = length / blockSize;
        byte[] cb = ByteBuffer.allocate(10).put(opcode).put((byte) 0).putInt((int) lba).put((byte) 0)
                .putShort((short) blocks).put((byte) 0).array();
        byte[] data = new byte[length];
        if (!in) {
            buffer.duplicate().get(data);
        }
        if (!transfer(cb, data, length, in)) {
            throw new IOException((in ? "read" : "write") + " failed at block " + lba);
        }
        if (in) {
            buffer.put(data);
        } else {
            buffer.position(buffer.limit());
        }
    }

    /**
     * Sends one command with its data phase and reads the status. Returns whether the device
     * reported the command passed.
     */
    public final synchronized boolean transfer(byte[] cb, byte[] data, int length, boolean in) throws IOException {
        cbw.clear();
        cbw.putInt(CBW_SIGNATURE).putInt(++tag).putInt(length).put((byte) (in ? 0x80 : 0)).put(lun)
                .put((byte) cb.length).put(cb);
        if (transport.bulkOutTransfer(cbw.array(), 0, 31) != 31) {
            throw new IOException("Writing all bytes on command failed!");
        }
        int done = 0;
        while (done < length) {
            int n = in ? transport.bulkInTransfer(data, done, length - done)
                    : transport.bulkOutTransfer(data, done, length - done);
            if (n <= 0) {
                throw new IOException("Unexpected end of data phase");
            }
            done += n;
            // A count that is not a whole number of 512-byte packets ended in a short packet: the
            // device sent less than asked and the status follows. A read cut at the host's
            // transfer limit goes on.
            if (in && done < length && n % 512 != 0) {
                break;
            }
        }
        int read = 0;
        while (read < csw.length) {
            int n = transport.bulkInTransfer(csw, read, csw.length - read);
            if (n <= 0) {
                throw new IOException("Unexpected command size while reading CSW");
            }
            read += n;
        }
        ByteBuffer status = ByteBuffer.wrap(csw).order(ByteOrder.LITTLE_ENDIAN);
        if (status.getInt() != CSW_SIGNATURE || status.getInt() != tag) {
            throw new IOException("Invalid command status wrapper");
        }
        status.getInt();
        return status.get() == 0;
    }
}
