/*
 * Static holder for a shared session instance and a last-time value.
 */
package app.im.sync;

public class ImSessionState {

    public static ImSessionState instance;
    public static long lastTime;
}
