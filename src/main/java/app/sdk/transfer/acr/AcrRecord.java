package app.sdk.transfer.acr;

/**
 * The end-of-central-directory record of a received APK: where it and the central directory lie
 * and the comment that a channel record is written into.
 */
public class AcrRecord {
    public long eocdOffset;
    public long centralDirOffset;
    public int commentLength;
    public byte[] comment;
}
