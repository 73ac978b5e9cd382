/*
 * Base for text control messages: a header naming protocol, version and destination, followed by a
 * JSON object with Method, To, From, Subject and Contents. Subclasses supply the Contents array in
 * both directions. getContents is used when sending through toWireString, and parseContents when
 * the parsing constructor reads a received line.
 */
package app.connection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.text.StringUtils2;

public abstract class ProtocolMessage {

    public String to;
    public String destination;
    public String from;
    public String method;
    public boolean valid;
    public String prefix;
    public String subject;
    public String protocol = "UNP";
    public String version = "0.1";

    public abstract JSONArray getContents();

    public abstract void parseContents(JSONArray jsonArray);

    public String toWireString() {
        String line;
        JSONObject message = new JSONObject();
        try {
            message.put("Method", method);
            message.put("To", to);
            message.put("From", from);
            message.put("SeqNo", 0);
            message.put("Subject", subject);
            JSONArray contents = getContents();
            // Content-lines holds the number of entries in Contents, or 0 when a subclass returns
            // null. A JSONException is swallowed, so the line may be built with fewer fields.
            if (contents != null) {
                message.put("Contents", contents);
                message.put("Content-lines", contents.length());
            } else {
                message.put("Content-lines", 0);
            }
        } catch (JSONException e) {
        }

        StringBuilder builder = StringUtils2.newBuilder("Protocol:");
        builder.append(protocol);
        builder.append("/");
        StringUtils2.appendAll(builder, version, ";", "Destination", ":");
        line = builder.append(to).append(";")
                .append(message.toString())
                .toString();

        return line;
    }

    public ProtocolMessage(String method, String to, String from) {
        valid = false;
        this.method = method;
        this.to = to;
        this.from = from;
        this.destination = to;
        this.valid = true;
    }

    public ProtocolMessage(String input, String reserve, String version, String separator) {
        this.protocol = reserve;
        this.version = version;
        this.prefix = separator;
        this.valid = false;
        // Any input not starting with the prefix, including an empty string, leaves valid false.
        if (input.length() > 0 && input.startsWith(this.prefix)) {
            int index = input.indexOf("Destination" + ":");
            if (index >= 0) {
                index = index + "Destination".length() + ":".length();
                int prevIndex = index;
                index = input.indexOf(';', index);
                // The destination must be non-empty: "Destination:" followed directly by ';' fails
                // this check.
                if (index > prevIndex) {
                    destination = input.substring(prevIndex, index);
                    // Everything from the first character with code 123 to the end of the input is
                    // parsed as the JSON body.
                    index = input.indexOf(123);
                    if (index >= 0) {
                        try {
                            JSONObject json = new JSONObject(input.substring(index));
                            from = json.optString("From");
                            to = json.optString("To");
                            method = json.optString("Method");
                            subject = json.optString("Subject");
                            // valid is set before Contents is read, so a body without a Contents
                            // array still counts as valid, with its contents unparsed.
                            valid = true;
                            // This runs inside the base constructor, before a subclass's own field
                            // initializers, so parseContents must not rely on them.
                            parseContents(json.getJSONArray("Contents"));
                        } catch (JSONException e) {
                        }
                    }
                }
            }
        }
    }
}
