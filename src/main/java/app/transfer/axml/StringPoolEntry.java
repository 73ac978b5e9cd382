package app.transfer.axml;

/**
 * One string of the pool: its index and its absolute offset in the document.
 */
public class StringPoolEntry {
    public int index;
    public long offset;

    public StringPoolEntry(int index, long offset) {
        this.index = index;
        this.offset = offset;
    }
}
