package app.core.main.module.net.callback;

import app.net.HttpError;
import okhttp3.Call;

/**
 * Result of a request whose response body is taken as text: onResponse gets the body string,
 * onError the failure. A callback overrides whichever name it uses: onResponse hands on to
 * onSuccess, onError to onFailure.
 *
 * @param <T> the body type (String)
 */
public abstract class ResponseCallback2<T> {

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

    public void onError(Call call, Exception e, int id) {
        onFailure(call, e, id);
    }

    public void onFailure(Call call, Exception e, int id) {
    }

    /** Turns the response text into what onResponse gets: the text itself. */
    @SuppressWarnings("unchecked")
    public T parse(String body) {
        return (T) body;
    }
}
