package app.transfer.axml;

/**
 * Collects the manifest and uses-sdk tags; parsing can stop once both were seen.
 */
public class ManifestCallback implements XmlCallback {
    public ManifestInfo info = new ManifestInfo();
    public boolean manifestSeen;
    public boolean usesSdkSeen;
    public String[] tagStack = new String[64];
    public int depth;
}
