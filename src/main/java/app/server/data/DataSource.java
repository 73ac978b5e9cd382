/*
 * Defines the contract every servable source follows. Callers open it, check contentLength, read
 * chunks until read returns -1, and close it. skip moves past bytes without reading them.
 * lastModified and fileInfo supply metadata about the content. Implementing Closeable lets a
 * source be released in try-with-resources.
 */
package app.server.data;

import com.brivanix.transfer.protocol.HttpFileInfo;

import java.io.Closeable;
import java.io.IOException;

public abstract class DataSource implements Closeable {

    /**
     * Open data source.
     * 
     * @return True if data source is open.
     */
    public abstract boolean open();

    /**
     * Get content length.
     * 
     * @return Content length.
     */
    public abstract long contentLength();

    /**
     * Read from data source.
     * @param buffer
     *            Buffer.
     * @param offset
     *            Offset.
     * @param length
     *            Length.
     * @return Length read. -1 means end.
     * @throws IOException
     *             When error happens.
     */
    public abstract int read(byte[] buffer, int offset, int length) throws IOException;

    /**
     * @return The content bytes available.
     */
    public abstract long available();

    /**
     * Skip data.
     * 
     * @param bytes
     *            Bytes to skip.
     * @return Skipped bytes.
     */
    public abstract long skip(long bytes);

    /**
     * Get file's modified date.
     * 
     * @return When file is updated last time.
     */
    public abstract long lastModified();

    /**
     * Get data source info.
     * 
     * @return data source info.
     */
    public abstract HttpFileInfo fileInfo();

}
