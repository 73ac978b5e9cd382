/*
 * Holds a named group of timed items, with equality and hashing both keyed on the name ignoring
 * letter case. Entries whose names differ only in case therefore count as the same.
 */
package app.file;

import java.util.List;

public class FileEntry {
    public List<TimedFileItem> children;
    public String title;
    public TimedFileItem latest;
    public String name;

    @Override
    public boolean equals(Object o) {
        try {
            FileEntry other = (FileEntry) o;
            return this.name.equalsIgnoreCase(other.name);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        if (name == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < name.length(); i++) {
            // Each char passes through upper then lower case, so names equal under
            // equalsIgnoreCase hash alike: "Ab" and "aB" both give 31*97+98 = 3105.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
        }
        return h;
    }
}
