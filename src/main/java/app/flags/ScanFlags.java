package app.flags;

public class ScanFlags {
    public boolean flagOne;
    public boolean flagTwo;
    public boolean flagThree;
}
