package app.flags;

public class ScanFlags {
    public boolean enabled;
    public boolean longInterval;
    public boolean wlanEnabled;
}
