package app.transfer.axml;

/**
 * The strings of a binary XML document, by index.
 */
public class StringPool {
    public String[] strings;

    public StringPool(int count) {
        this.strings = new String[count];
    }
}
