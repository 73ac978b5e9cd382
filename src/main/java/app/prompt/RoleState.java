/*
 * Lazily created singleton holding the current role string, starting at role_void, and an imei.
 * Each predicate compares the role with one constant, and the Group and mode methods are aliases
 * over them. Setters are synchronized but reads are not. getTitleResId turns the role into a title
 * string resource.
 */
package app.prompt;

import androidx.annotation.NonNull;

import app.transfer.SdkCore;

import com.brivanix.zapyago.R;

import java.util.ArrayList;

public class RoleState {
    private static final String ROLE_CLIENT = "role_client";
    private static final String ROLE_HOST = "role_host";
    private static final String ROLE_INITIATOR = "role_initiator";
    private static final String ROLE_RECEIVER = "role_receiver";
    private static final String ROLE_REMOTE_RECEIVER = "role_remote_receiver";
    private static final String ROLE_REMOTE_SENDER = "role_remote_sender";
    private static final String ROLE_RESPONDER = "role_responder";
    private static final String ROLE_SENDER = "role_sender";
    private static final String ROLE_VOID = "role_void";
    public static RoleState INSTANCE = null;
    public String imei;
    public String role;

    public RoleState() {
        this.role = ROLE_VOID;
        this.imei = null;
    }

    /**
     * A static synchronized method already holds the class monitor, so concurrent first calls
     * share one instance.
     */
    public static synchronized RoleState getInstance() {
        RoleState instance;
        synchronized (RoleState.class) {
            if (INSTANCE == null) {
                INSTANCE = new RoleState();
            }
            instance = INSTANCE;
        }
        return instance;
    }

    /**
     * Checked in order: sender, receiver, host, client, initiator or responder. Void, remote and
     * unknown roles fall through to app_name.
     */
    public int getTitleResId() {
        return isSender() ? R.string.send_left_title : isReceiver() ? R.string.receiver_left_title : isHost() ? R.string.host_left_title : isClient() ? R.string.client_left_title : isInitiator() || isResponder() ? R.string.initiator_left_title : com.qiniu.android.R.string.app_name;
    }

    public boolean hasConnectedPeers() {
        // The cast needs getPeers to return an ArrayList; any other list type throws
        // ClassCastException.
        return ((ArrayList) SdkCore.getInstance().getPeers()).size() > 0;
    }

    public boolean isClient() {
        return this.role.equals(ROLE_CLIENT);
    }

    public boolean isConnected() {
        // Sender, receiver, remote and void roles all count as not connected.
        return isHost() || isClient() || isInitiator() || isResponder();
    }

    public boolean isHost() {
        return this.role.equals(ROLE_HOST);
    }

    public boolean isInitiator() {
        return this.role.equals(ROLE_INITIATOR);
    }

    public boolean isInitiatorOrResponder() {
        return isInitiator() || isResponder();
    }

    public boolean isReceiver() {
        return this.role.equals(ROLE_RECEIVER);
    }

    public boolean isRemote() {
        // The non-short-circuit | evaluates both comparisons, but the result matches ||.
        return this.role.equals(ROLE_REMOTE_SENDER) | this.role.equals(ROLE_REMOTE_RECEIVER);
    }

    public boolean isResponder() {
        return this.role.equals(ROLE_RESPONDER);
    }

    public boolean isSender() {
        return this.role.equals(ROLE_SENDER);
    }

    public boolean isSenderOrReceiver() {
        return isSender() || isReceiver();
    }

    public synchronized void setClientRole() {
        this.role = ROLE_CLIENT;
    }

    public synchronized void setHostRole() {
        this.role = ROLE_HOST;
    }

    /**
     * Only the trimmed copy is tested; the stored value keeps its whitespace. "  " throws, and
     * null fails on trim.
     */
    public synchronized void setImei(@NonNull String str) {
        if (str.trim().length() != 0) {
            this.imei = str;
        } else {
            throw new RuntimeException("imei with sr can not be null or empty");
        }
    }

    public synchronized void setInitiatorRole() {
        this.role = ROLE_INITIATOR;
    }

    /**
     * Any string is accepted. One that matches no constant makes every predicate false, and null
     * makes them throw.
     */
    public synchronized void setRole(String str) {
        this.role = str;
    }

    // Group roles as the file browser names them: the hotspot host, a guest client, a joined
    // initiator or responder, and the remote (link) sender or receiver.
    public boolean isGroupHost() {
        return isHost();
    }

    public boolean isGroupGuest() {
        return isClient();
    }

    public boolean isGroupJoined() {
        return isInitiatorOrResponder();
    }

    public boolean isGroupLinkMode() {
        return isRemote();
    }

    public boolean isSelectMode() {
        return isSender();
    }

    public boolean isRemoteSendMode() {
        return this.role.equals(ROLE_REMOTE_SENDER);
    }

    /**
     * Sending is disabled only for the remote receiver role.
     */
    public boolean isSendDisabled() {
        return this.role.equals(ROLE_REMOTE_RECEIVER);
    }
}
