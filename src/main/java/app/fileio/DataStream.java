/*
 * An InputStream that also reports a total length as a long.
 */
package app.fileio;

import java.io.InputStream;

public abstract class DataStream extends InputStream {
    public abstract long length();
}
