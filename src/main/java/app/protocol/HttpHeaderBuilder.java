/*
 * Accumulates HTTP header lines, each ended by CRLF; endHeaders adds Connection: close and the
 * blank line ending the block, so it must come last.
 */
package app.protocol;

public class HttpHeaderBuilder {
    public StringBuffer buffer = new StringBuffer();

    public HttpHeaderBuilder() {
    }

    public HttpHeaderBuilder addHeader(String h, String v) {
        buffer.append(h).append(": ").append(v).append("\r\n");
        return this;
    }

    public void endHeaders() {
        addHeader("Connection", "close");
        buffer.append("\r\n");
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
