/*
 * Probes a block device for a partition table. It reads the first sector, checks the boot
 * signature and walks the four MBR entries. Ordinary entries are mapped through
 * MasterBootRecord.partitionTypes and recorded with start and length. A protective entry instead
 * makes it read the GPT header and entry table, keeping only entries that match GptTypeGuids. It
 * returns the filled MasterBootRecord, or null without the signature; read and size problems throw
 * IOException.
 */
package partition.table;

import android.util.Log;

import fs.probe.FileSystemHandle;
import fs.probe.FsRegistry;
import fs.probe.PartitionInfo;

import partition.gpt.GptHeader;
import partition.gpt.GptTypeGuids;

import com.brivanix.fs.partition.mbr.MasterBootRecord;

import garvator.BlockDevice;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class PartitionTableParser implements FsRegistry.Factory {
    @Override // fs.probe.FsRegistry.Factory
    public FileSystemHandle probe(BlockDevice blockDevice) throws IOException {
        MasterBootRecord masterBootRecord = new MasterBootRecord();
        // At least 512 bytes, so offsets 510 and 511 exist even with smaller blocks; a larger
        // block size reads the whole first block.
        ByteBuffer mbrBuffer = ByteBuffer.allocate(Math.max(512, blockDevice.getBlockSize()));
        blockDevice.read(0L, mbrBuffer);
        mbrBuffer.order(ByteOrder.LITTLE_ENDIAN);
        if (mbrBuffer.limit() < 512) {
            throw new IOException("Size mismatch!");
        }
        // boot signature 0x55 0xAA at the end of the sector
        if (mbrBuffer.get(510) != 85 || mbrBuffer.get(511) != -86) {
            Log.i(MasterBootRecord.TAG, "not a valid mbr partition table!");
            return null;
        }
        // four 16-byte partition entries starting at offset 446
        for (int i = 0; i < 4; i++) {
            // Entry i starts at 446 + 16 * i; entry 3 starts at 494 and ends at 509, just before
            // the signature.
            int entryOffset = (i * 16) + 446;
            // Offset 4 within an entry is the type byte, and 0 marks an unused slot.
            byte typeByte = mbrBuffer.get(entryOffset + 4);
            if (typeByte == 0) {
                continue;
            } else if (typeByte == 5 || typeByte == 15) {
                // Only logged; nothing is added for this entry.
                Log.w(MasterBootRecord.TAG, "extended partitions are currently unsupported!");
            } else if (typeByte == -18) {
                // protective MBR: the GPT header follows in LBA 1
                ByteBuffer headerBuffer = ByteBuffer.allocate(Math.max(512, blockDevice.getBlockSize()));
                // Reads LBA 1 into a buffer of at least 512 bytes.
                blockDevice.read(1L, headerBuffer);
                // clear resets position to 0, so header parsing starts at the sector's first byte
                // wherever the read left the position.
                headerBuffer.clear();
                headerBuffer.order(ByteOrder.LITTLE_ENDIAN);
                GptHeader gptHeader = new GptHeader();
                headerBuffer.get(gptHeader.signature);
                if (!Arrays.equals(gptHeader.signature, GptHeader.efiSignature)) {
                    // With no matching signature, the protective entry adds no partitions, but the
                    // loop still goes on to the remaining MBR entries.
                    gptHeader = null;
                } else {
                    // skip the header fields that are not needed
                    headerBuffer.getInt();
                    headerBuffer.getInt();
                    headerBuffer.getInt();
                    headerBuffer.getInt();
                    headerBuffer.getLong();
                    headerBuffer.getLong();
                    headerBuffer.getLong();
                    headerBuffer.getLong();
                    headerBuffer.get(gptHeader.diskGuid);
                    gptHeader.partitionEntriesLba = headerBuffer.getLong();
                    gptHeader.partitionEntryCount = headerBuffer.getInt();
                    gptHeader.partitionEntrySize = headerBuffer.getInt();
                    headerBuffer.getInt();
                    // each entry holds at least the 128 bytes read below
                    if (gptHeader.partitionEntrySize < 128 || gptHeader.partitionEntryCount < 0) {
                        Log.w(MasterBootRecord.TAG, "invalid gpt partition entry table!");
                        gptHeader = null;
                    }
                }
                if (gptHeader != null) {
                    // round the entry table size up to whole blocks
                    long tableSize = (long) gptHeader.partitionEntrySize * gptHeader.partitionEntryCount;
                    if (tableSize % blockDevice.getBlockSize() != 0) {
                        tableSize = ((tableSize / blockDevice.getBlockSize()) + 1) * blockDevice.getBlockSize();
                    }
                    // ByteBuffer.allocate takes an int, so a larger table is rejected.
                    if (tableSize > Integer.MAX_VALUE) {
                        throw new IOException("Size mismatch!");
                    }
                    ByteBuffer entryBuffer = ByteBuffer.allocate((int) tableSize);
                    blockDevice.read(gptHeader.partitionEntriesLba, entryBuffer);
                    entryBuffer.clear();
                    entryBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    for (int entryIndex = 0; entryIndex < gptHeader.partitionEntryCount; entryIndex++) {
                        // Each entry is found from the declared entry size, so bytes beyond the
                        // first 128 of a larger entry are skipped; the product fits in int because
                        // the table size was checked.
                        entryBuffer.position(gptHeader.partitionEntrySize * entryIndex);
                        byte[] typeGuid = new byte[16];
                        byte[] partitionGuid = new byte[16];
                        byte[] partitionName = new byte[72];
                        entryBuffer.get(typeGuid);
                        entryBuffer.get(partitionGuid);
                        long firstLba = entryBuffer.getLong();
                        long lastLba = entryBuffer.getLong();
                        // Steps over the GPT attribute field.
                        entryBuffer.getLong();
                        entryBuffer.get(partitionName);
                        if (Arrays.equals(typeGuid, GptTypeGuids.typeGuidA) || Arrays.equals(typeGuid, GptTypeGuids.typeGuidB)) {
                            // lastLba is inclusive, so first 2048 and last 4095 give 2048 sectors;
                            // the type is always recorded as 0.
                            masterBootRecord.partitions.add(new PartitionInfo(0, firstLba, (lastLba - firstLba) + 1));
                        }
                    }
                }
            } else {
                // Masking turns the signed byte into a key from 0 to 255; byte -125 becomes 131.
                Integer partitionType = MasterBootRecord.partitionTypes.get(typeByte & 255);
                if (partitionType == null) {
                    Log.d(MasterBootRecord.TAG, "Unknown partition type" + ((int) typeByte));
                    // Unknown types are still recorded, with type -1, rather than skipped.
                    partitionType = -1;
                }
                // The start LBA is at entry offset 8 and the sector count at 12, read
                // little-endian and masked to unsigned, so 0xFFFFFFFF becomes 4294967295 rather
                // than -1.
                masterBootRecord.partitions.add(new PartitionInfo(partitionType.intValue(), mbrBuffer.getInt(entryOffset + 8) & 0xFFFFFFFFL, mbrBuffer.getInt(entryOffset + 12) & 0xFFFFFFFFL));
            }
        }
        return masterBootRecord;
    }
}
