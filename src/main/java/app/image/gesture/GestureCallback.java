/*
 * Declares no methods; the slope calculator only stores an instance as its listener.
 */
package app.image.gesture;

public interface GestureCallback {
}
