/*
 * Pairs a name with a time so items sort newest first. Two items are equal when their names match
 * ignoring case.
 */
package app.file;

import androidx.annotation.NonNull;

public class TimedFileItem implements Comparable {
    public String name;
    public long time;

    public TimedFileItem(String path, String mime, long time) {
        this.name = path;
        this.time = time;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // With this.time=100 and other.time=200, diff is 100 and the method returns 1, so the
        // newer item sorts ahead.
        long diff = ((TimedFileItem)o).time - this.time;
        if (diff > 0) return 1;
        else if (diff < 0) return -1;
        else return 0;
    }

    @Override
    public boolean equals(Object o) {
        try {
            TimedFileItem other = (TimedFileItem) o;
            return this.name.equalsIgnoreCase(other.name);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }
}
