package app.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * A response of a connector-style HttpClient: status code, headers and the body stream.
 */
public abstract class Response {
    public int responseCode;

    public abstract String getHeader(String name);

    public abstract InputStream openStream() throws IOException;

    public abstract void disconnect();
}
