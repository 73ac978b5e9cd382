/*
 * Keeps the message contents as a JSON array: parseContents stores the incoming array, getContents
 * returns it, and addItem appends objects, creating the array on first use.
 */
package app.transfer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Protocol message used for peer-to-peer communication (INVITE/MESSAGE).
 */
public class ProtocolMessage extends app.connection.ProtocolMessage {
    public JSONArray items;

    public ProtocolMessage(String command) {
        super(command, "", "0.1", "Protocol:FSP/");
        this.protocol = "";
        this.version = "0.1";
    }

    public ProtocolMessage(String command, String recipient, String sender) {
        super(command, recipient, sender);
        this.protocol = "";
        this.version = "0.1";
    }

    @Override
    public void parseContents(JSONArray array) {
        items = array;
    }

    @Override
    public JSONArray getContents() {
        return items;
    }

    public void addItem(JSONObject item) {
        // Items are dropped while the message is not valid, and null items are ignored.
        if (!valid || item == null) return;
        if (items == null) {
            items = new JSONArray();
        }
        items.put(item);
    }
}
