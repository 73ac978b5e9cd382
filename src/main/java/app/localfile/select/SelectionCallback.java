/*
 * Generic callback receiving a selected flag together with the affected item of type T.
 */
package app.localfile.select;

public interface SelectionCallback<T> {

    void notifyResult(boolean isSelected, T file);
}
