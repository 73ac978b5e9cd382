package app.net;

import org.json.JSONObject;

import f.d_2;

/**
 * Result of a request whose response body is JSON: onResponse gets the parsed body (null when it
 * is not JSON), onError the failure. A callback overrides whichever name it uses: onResponse hands
 * on to onSuccess; onError hands on to onFailure, then to the forms that take the call.
 *
 * @param <T> the body type (JSONObject)
 */
public abstract class ResponseCallback<T> {

    public void onResponse(T response, int id) {
        onSuccess(response, id);
    }

    public void onSuccess(T response, int id) {
    }

    public void onError(HttpError error, Exception e, int id) {
        onFailure(error, e, id);
    }

    public void onFailure(HttpError error, Exception e, int id) {
        onError(error == null ? null : error.call, e, id);
    }

    public void onError(d_2 call, Exception e, int id) {
        onFailure(call, e, id);
    }

    public void onFailure(d_2 call, Exception e, int id) {
    }

    /** Turns the response text into what onResponse gets. */
    @SuppressWarnings("unchecked")
    public T parse(String body) {
        try {
            return (T) new JSONObject(body);
        } catch (Exception e) {
            return null;
        }
    }
}
