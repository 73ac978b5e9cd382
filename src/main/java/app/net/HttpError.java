package app.net;

/**
 * A failed HTTP request as the callbacks get it: the status code (0 when no response came) and
 * the status message.
 */
public class HttpError {
    public final int code;
    public final String message;

    public HttpError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "HttpError{" + code + " " + message + "}";
    }
}
