package app.transfer.axml;

/**
 * The attributes of one start tag, looked up by name.
 */
public class Attributes {
    public Attribute[] items;

    public Attributes(int count) {
        this.items = new Attribute[count];
    }

    public String getString(String name) {
        for (Attribute attribute : items) {
            if (attribute != null && name.equals(attribute.name)) {
                return attribute.value;
            }
        }
        return null;
    }

    /** Null when the attribute is missing or not a number. */
    public Integer getInt(String name) {
        String value = getString(name);
        if (value == null) {
            return null;
        }
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
