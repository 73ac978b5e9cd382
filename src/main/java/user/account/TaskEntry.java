/*
 * Holds a named, tagged entry with a count and an arbitrary payload; the constructor fills those
 * four fields and always starts it enabled.
 */
package user.account;

public class TaskEntry {
    public String tag;
    public Object payload;
    public String name;
    public int count;
    public boolean enabled;
    public TaskEntry(String name, String tag, int count, Object payload) {
        this.name = name;
        this.tag = tag;
        this.count = count;
        this.payload = payload;
        this.enabled = true;
    }
}
