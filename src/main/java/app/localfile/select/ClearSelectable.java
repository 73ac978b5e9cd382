/*
 * One-method hook, clearSelectState, returning a boolean defined by implementers.
 */
package app.localfile.select;

public interface ClearSelectable {

    boolean clearSelectState();
}
