package com.brivanix.fs;

import garvator.BlockDevice;

import java.nio.ByteBuffer;

/**
 * Holds a block device and its block size.
 */
public class BlockFSDeviceIO {

	public final BlockDevice device;
	public int blockSize;
	/** The first block of the file system on the device. */
	public final long blkskip;
	

	
	public BlockFSDeviceIO(BlockDevice device, long blkskip) {
		this.device = device;
		this.blkskip = blkskip;
		
		blockSize = device.getBlockSize();
		// The buffer allocated here is not kept.
		ByteBuffer.allocate(blockSize);
	}
}
