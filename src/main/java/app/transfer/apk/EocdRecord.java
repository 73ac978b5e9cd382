package app.transfer.apk;

/**
 * Where a ZIP file's End Of Central Directory record lies, and what it says.
 */
public class EocdRecord {
    public long eocdOffset;
    public long centralDirOffset;
    public int commentLength;
    public byte[] comment;
}
