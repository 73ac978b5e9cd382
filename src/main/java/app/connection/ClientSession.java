/*
 * Wraps one numbered connection: data and status reports from its GroupSession are forwarded to a
 * weakly held listener, and close() stops that GroupSession once.
 */
package app.connection;

import java.lang.ref.WeakReference;

public class ClientSession implements GroupSession.Listener {
    public WeakReference<ConnectionListener> listener;
    public GroupSession state;
    public int id;
    public int lastCode;
    public boolean closed;
    public boolean suspended;
    public boolean notified;
    public int missCount;

    public ClientSession(int id) {
        this.state = new GroupSession.NoOpSession();
        this.id = id;
    }

    @Override
    public void onStatus(int code) {
        // The code is reported before close() because notifyCode stops delivering once closed is
        // set.
        notifyCode(code);
        close();
    }

    @Override
    public void onData(Packet packet) {
        if (listener != null) {
            ConnectionListener l = listener.get();
            if (l != null && !this.closed) {
                if (!this.suspended) {
                    l.onMessage(packet, this);
                }
            }
        }
    }

    public final void notifyCode(int v) {
        // lastCode is recorded even when no listener is told, such as after close or while
        // suspended.
        this.lastCode = v;
        if (listener != null) {
            ConnectionListener l = listener.get();
            if (l != null && !this.closed) {
                if (!this.suspended) {
                    l.onConnectionClosed(this);
                }
            }
        }
    }

    public synchronized void close() {
        // The closed flag makes repeated calls harmless: the GroupSession is stopped only on the
        // first call.
        if (!this.closed) {
            this.closed = true;
            this.state.stop();
        }
    }

    public int getStateCode() {
        return 0;
    }

    public String getStateName() {
        return this.state.getName();
    }

}
