/*
 * Holds the GPT header fields that PartitionTableParser reads: the signature compared with
 * efiSignature, the disk GUID, and the entry table's LBA, count and entry size.
 */
package partition.gpt;

public class GptHeader {
    public static final byte[] efiSignature = {69, 70, 73, 32, 80, 65, 82, 84};
    public long partitionEntriesLba;
    public int partitionEntryCount;
    public int partitionEntrySize;
    public byte[] signature = new byte[8];
    public byte[] diskGuid = new byte[16];
}
