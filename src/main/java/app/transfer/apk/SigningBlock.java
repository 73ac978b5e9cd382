package app.transfer.apk;

import java.util.Map;

/**
 * An APK Signing Block: its offset in the file and its ID-value pairs.
 */
public class SigningBlock {
    public long blockOffset;
    public EocdRecord zipEndOfCentralDir;
    public Map<Integer, byte[]> pairs;
}
