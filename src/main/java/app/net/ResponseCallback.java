package app.net;

import org.json.JSONObject;

import app.core.main.module.net.callback.ResponseCallback2;

/**
 * Result of a request whose response body is JSON: onResponse gets the parsed body (null when it
 * is not JSON), onError the failure. The callbacks are ResponseCallback2's; only parse differs.
 *
 * @param <T> the body type (JSONObject)
 */
public abstract class ResponseCallback<T> extends ResponseCallback2<T> {

    /** Turns the response text into what onResponse gets. */
    @SuppressWarnings("unchecked")
    @Override
    public T parse(String body) {
        try {
            return (T) new JSONObject(body);
        } catch (Exception e) {
            return null;
        }
    }
}
