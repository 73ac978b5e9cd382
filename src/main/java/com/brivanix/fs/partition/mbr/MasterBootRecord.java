/*
 * Maps MBR partition type ids to file system type numbers and holds the partitions found. FAT32
 * ids map to 2, FAT12 to 0, FAT16 to 1 and NTFS to 6. An id missing from the map yields null from
 * get, so lookups must handle unknown types.
 */
package com.brivanix.fs.partition.mbr;

import fs.probe.FileSystemHandle;
import fs.probe.PartitionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MasterBootRecord implements FileSystemHandle {
	
	public static final String TAG = MasterBootRecord.class.getSimpleName();
	
    // MBR partition type id -> file system type
    public static Map<Integer, Integer> partitionTypes = new HashMap<Integer, Integer>() {{
        //fat32
        put(0x0b, 2);
        put(0x0c, 2);
        put(0x1b, 2);
        put(0x1c, 2);
        //fat12
        put(0x01, 0);
        //fat16
        put(0x04, 1);
        put(0x06, 1);
        put(0x0e, 1);
        //ntfs
        put(0x07, 6);
        
    }};
	
	/**
	 * Starts empty; nothing in this class adds to it.
	 */
	public List<PartitionInfo> partitions = new ArrayList<PartitionInfo>();
	
	

}
