package app.transfer.axml;

/**
 * One attribute of a start tag.
 */
public class Attribute {
    public String namespace;
    public String name;
    public String rawValue;
    public ResourceValue typedValue;
    public String value;
}
