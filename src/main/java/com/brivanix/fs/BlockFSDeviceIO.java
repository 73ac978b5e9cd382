package com.brivanix.fs;

import garvator.BlockDevice;

import java.nio.ByteBuffer;

/**
 * Holds a block device and its block size.
 */
public class BlockFSDeviceIO {

	public final BlockDevice device;
	public int blockSize;
	

	
	public BlockFSDeviceIO(BlockDevice device, long blkskip) {
		this.device = device;
		
		blockSize = device.getBlockSize();
		// The buffer allocated here is not kept.
		ByteBuffer.allocate(blockSize);
	}
}
