/*
 * Adapts a RandomAccessStream to the FileAccess API. Length, close, setLength, seek and reads are
 * forwarded to the wrapped stream unchanged.
 */
package garvator;

import app.fileio.FileAccess;

import java.io.IOException;

public class FsFileAdapter extends FileAccess {
    public RandomAccessStream stream;

    public FsFileAdapter(RandomAccessStream stream) {
        this.stream = stream;
    }

    @Override
    public long length() throws IOException {
        return stream.length();
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }

    @Override
    public void setLength(long newLength) throws IOException {
        stream.setLength(newLength);
    }

    @Override
    public long seek(long newPosition) throws IOException {
        stream.seek(newPosition);
        // Returns the requested position as given. The stream's getPosition is not consulted.
        return newPosition;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return stream.read(b, off, len);
    }
}
