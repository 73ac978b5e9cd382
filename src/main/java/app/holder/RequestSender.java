/*
 * A single-method interface that other code implements to send requests; AppHolder keeps one
 * instance in its requestSender field.
 */
package app.holder;

import java.util.Map;

import org.json.JSONObject;

public interface RequestSender {
    /** Posts the body to the url with the headers and returns the status code (0 on failure). */
    int send(String url, Map<String, String> headers, JSONObject body);
}
