/*
 * Declares a clear operation and a result callback taking an integer code and a nonce string.
 */
package chat.media;

public class ChatHandler {


    public void clear() {
        throw null;
    }

    public void onResult(int code ,String nonce){
        throw null;
    }
}
