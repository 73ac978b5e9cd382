/*
 * Defines the callbacks each connection state implements: start and stop, session messages and
 * removal, outgoing packets, key-value pairs, and a busy check.
 */
package app.connection;

import com.brivanix.sdk.api.DmConnectionState;

public abstract class StateHandler {

    public int count;
    public DmConnectionState connectionState;

    public abstract void onStart(ClientSession connection);

    public abstract void onStop();

    public abstract boolean isBusy();

    public abstract boolean onMessage(Packet info, ClientSession connection);

    public abstract void onRemove(ClientSession connection);

    public abstract void onPair(String pair, String value);

    public abstract void onSend(Packet packet, String reserve);

    public interface StateListener {}
}
