/*
 * Holds the shared connection state: the SDK and connection enums, the numeric code of the current
 * connection, and links to the group, user list, dispatcher and active state handler. It starts
 * stopped and in the init state, with a handler that ignores every call.
 */
package app.connection;

import android.os.Looper;

import com.brivanix.sdk.api.DmConnectionState;
import com.brivanix.sdk.api.DmSDKState;

public class ConnectionContext {

    public Looper looper;
    public int code = 0;
    public int lastCode = -1;
    public DmConnectionState connectionState;
    public DmSDKState sdkState;
    public SocketGroup clientGroup;
    public UserList sessionManager;
    public ClientDispatcher dispatcher;
    public StateHandler currentState;
    public NoOpState noOpState;
    public StateHandler.StateListener listener;

    public ConnectionContext(Looper looper) {
        sdkState = DmSDKState.STATE_STOPPED;
        connectionState = DmConnectionState.STATE_INIT;
        this.noOpState = new NoOpState();
        // Starting on the no-op handler means calls made before a real state is installed do
        // nothing instead of hitting null.
        this.currentState = noOpState;
        this.looper = looper;
    }

    public boolean isIdle() {
        return connectionState == DmConnectionState.STATE_IDLE;
    }

    public boolean isInit() {
        return connectionState == DmConnectionState.STATE_INIT;
    }

    public boolean isWifiJoin() {
        return connectionState == DmConnectionState.STATE_WIFI_JOIN;
    }

    public boolean isCurrentCode(int i) {
        return i == code;
    }

    /**
     * Stands in as the handler when no state is active: isBusy reports idle, and onMessage returns
     * false, meaning the packet was not handled.
     */
    public static class NoOpState extends StateHandler {

        @Override
        public void onStart(ClientSession connection) {
        }

        @Override
        public void onStop() {
        }

        @Override
        public boolean isBusy() {
            return false;
        }

        @Override
        public boolean onMessage(Packet info, ClientSession connection) {
            return false;
        }

        @Override
        public void onRemove(ClientSession connection) {
        }

        @Override
        public void onSend(Packet packet, String reserve) {
        }

        @Override
        public void onPair(String pair, String value) {
        }
    }
}
