package app.connection;

import app.transfer.Peer;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Message that contains peer info and used to communicate peer joined and left
 * events.
 */
public class ProtocolMessage2 extends ProtocolMessage {

    public Peer user;

    public ProtocolMessage2(String data) {
        super(data, "USER", "0.1", "Protocol:USER/");
    }

    /**
     * Create a new USER message without any user data.
     *
     * @param event
     *            The event type (1 = ADD, 2 = DELETE, 3 = UPDATE) that this
     *            message is for
     */
    public ProtocolMessage2(int event) {
        // Event codes outside 1 to 3 leave method null.
        super("", "N/A", "N/A");

        switch (event) {
            case 1:
                this.method = "ADD";
                break;
            case 2:
                this.method = "DELETE";
                break;
            case 3:
                this.method = "UPDATE";
                break;
            default:
                this.method = null;
                break;
        }
        this.protocol = "USER";
        this.version = "0.1";
    }

    @Override
    public JSONArray getContents() {
        if (user != null) {
            JSONArray array = new JSONArray();
            array.put(user.toJson());
            return array;
        } else {
            return null;
        }
    }

    @Override
    public void parseContents(JSONArray contents) {
        // Exactly one JSON element is accepted. Anything else, or a parse failure, marks the
        // message invalid without throwing.
        if (contents == null || contents.length() != 1) {
            this.valid = false;
            return;
        }
        try {
            user = new Peer(contents.getJSONObject(0));
        } catch (JSONException e) {
            this.valid = false;
        }


    }

    @Override
    public String toString() {
        return this.toWireString();
    }
}
