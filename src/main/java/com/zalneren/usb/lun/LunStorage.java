package com.zalneren.usb.lun;

import com.zalneren.usb.lun.scsi.ScsiLun;

import garvator.BlockDevice;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The block device of one logical unit. The last single block read is kept in buffer, with its
 * number in position (-1 when none), so repeated reads of one block reach the device once.
 */
public class LunStorage implements BlockDevice {
    public final ScsiLun device;
    public byte[] buffer;
    public long position = -1;

    public LunStorage(ScsiLun device) {
        this.device = device;
    }

    @Override
    public int getBlockSize() {
        return device.getBlockSize();
    }

    @Override
    public synchronized void read(long lba, ByteBuffer dst) throws IOException {
        if (buffer == null || dst.remaining() != buffer.length) {
            device.read(lba, dst);
            return;
        }
        if (position != lba) {
            position = -1;
            device.read(lba, ByteBuffer.wrap(buffer));
            position = lba;
        }
        dst.put(buffer);
    }

    @Override
    public synchronized void write(long lba, ByteBuffer src) throws IOException {
        // a write over the cached block makes the cache stale
        position = -1;
        device.write(lba, src);
    }
}
