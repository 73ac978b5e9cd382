/*
 * Sends a response made of a status line only: the given text is written verbatim, followed by
 * CRLF and whatever HttpHeaderBuilder.endHeaders appends, and then flushed. Write errors are
 * swallowed, so callers get no failure signal.
 */
package app.server.data;

import app.protocol.HttpHeaderBuilder;

import java.io.IOException;
import java.io.OutputStream;

/** Simple FSP response writer utilities (HTTP status lines). */
public class ResponseWriter {

    /**
     * Writes a simple HTTP status line. The status text is appended as-is
     * (e.g. "HTTP/1.1 404 Not Found " or "HTTP/1.1 501 Not Implemented").
     */
    public static void sendStatus(String status, OutputStream out) {
        HttpHeaderBuilder builder = new HttpHeaderBuilder();
        builder.buffer.append(status);
        builder.buffer.append("\r\n");
        try {
            builder.endHeaders();
            byte[] b = builder.toString().getBytes();
            out.write(b);
            out.flush();
        } catch (IOException e) {
            // ignore
        }
    }
}
