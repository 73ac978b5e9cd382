package app.net;

import okhttp3.Call;

/**
 * A failed HTTP request as the callbacks get it: its call, the status code (0 when no response
 * came) and the status message.
 */
public class HttpError {
    public final Call call;
    public final int code;
    public final String message;

    public HttpError(Call call, int code, String message) {
        this.call = call;
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "HttpError{" + code + " " + message + "}";
    }
}
