package app.im.sync;

/**
 * The session state passed in is not used.
 */
public class ImNoopCallback implements c.e.e.n.m {
    public ImNoopCallback(ImSessionState imSessionState) {
    }
}
