/*
 * Callback that passes the index of a selected position to its listener.
 */
package app.callback;

public interface PositionListener {
    void onPositionSelected(int position);
}
