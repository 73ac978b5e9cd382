/*
 * Holds a single boolean switch, false until a caller sets it.
 */
package app.connection;

public class FlagHolder {
    public boolean enabled;

    public FlagHolder() {
    }
}
