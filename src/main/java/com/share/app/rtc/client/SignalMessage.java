/*
 * Parses a raw signalling string into its type, payload and sender id. An absent key leaves its
 * field null, and a payload that is not a JSON object also gives null. Unparseable input prints
 * the error and leaves all three fields null.
 */
package com.share.app.rtc.client;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信令消息
 */

public class SignalMessage {
    public String messageType;
    public JSONObject payload;
    public String fromId;

    public SignalMessage(String raw) {
        try {
            JSONObject item = new JSONObject(raw);
            if (item.has("type")) {
                messageType = item.optString("type");
            }
            if (item.has("payload")) {
                payload = item.optJSONObject("payload");
            }

            if (item.has("fromId")) {
                fromId = item.optString("fromId");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
