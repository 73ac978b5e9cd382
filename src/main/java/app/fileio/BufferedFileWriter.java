/*
 * Writes a file through an in-memory buffer, starting from offset 0, from a resume offset inside
 * the existing content, or after the current end, and picks how to open the stream from the start
 * position and the file's length. write either copies bytes into the buffer or, for large chunks,
 * first drains the buffer and then writes straight to the stream; flush sends on what is buffered.
 * Each chunk that reaches the stream is also passed to the listener with the caller's tag, in file
 * order.
 */
package app.fileio;

import android.os.ParcelFileDescriptor;

import app.transfer.model.FileUtils2;
import app.usb.VolumeManager;

import com.brivanix.fs.UsbFile;
import com.brivanix.transfer.usb.DmUsbFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * Buffered writer that writes a file starting at a given position and reports
 * every chunk written to the underlying stream to an optional listener.
 */
public class BufferedFileWriter {
    public OutputStream out = null;
    /**
     * Logical file offset after all bytes accepted so far; write raises it before bytes are
     * buffered, so it can run ahead of the stream by up to pending bytes.
     */
    public long position;
    public byte[] buffer;
    public WriteListener listener;
    public Object tag;
    /**
     * Count of bytes at the start of buffer not yet written to out.
     */
    public int pending;

    public interface WriteListener {
        void onWrite(Object tag, byte[] data, int offset, int length);
    }

    public BufferedFileWriter(File file, int size, long startPosition, WriteListener listener, Object tag) throws IOException {
        // Example: a 1000-byte file with startPosition 400 takes the middle branch and resumes at
        // 400; startPosition 1500 falls to the last branch and position becomes 1000;
        // startPosition 0 or an empty file starts at 0.
        if (startPosition == 0 || file.length() == 0) {
            position = 0;
            out = FileUtils2.openOutputStream(file);
        } else if (file.length() > startPosition) {
            position = startPosition;
            if (file instanceof DmUsbFile) {
                final UsbFile usbFile = ((DmUsbFile) file).getUsbFile();
                if (usbFile != null) {
                    out = usbFile.openOutputAt(startPosition);
                } else {
                    throw new FileNotFoundException();
                }
            } else {
                // Other files get a read-write descriptor whose channel is moved to startPosition,
                // so the first write lands at the resume offset instead of offset 0.
                ParcelFileDescriptor.AutoCloseOutputStream fdOut;
                if (app.file2.FileUtils2.isAndroidROrLater()) {
                    ParcelFileDescriptor pv = ParcelFileDescriptor.open(file,
                            ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
                    fdOut = new ParcelFileDescriptor.AutoCloseOutputStream(pv);
                } else {
                    VolumeManager.getInstance().findVolumeForFile(file);
                    ParcelFileDescriptor pv = ParcelFileDescriptor.open(file,
                            ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
                    fdOut = new ParcelFileDescriptor.AutoCloseOutputStream(pv);
                }
                out = fdOut;
                final FileChannel channel = fdOut.getChannel();
                if (channel != null) {
                    try {
                        channel.position(startPosition);
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        } else {
            position = file.length();
            out = FileUtils2.openOutputStreamMode(file, true);
        }
        // A size of zero or less falls back to an 8192-byte buffer.
        buffer = new byte[size > 0 ? size : 8192];
        this.listener = listener;
        this.tag = tag;
    }

    public synchronized void flush() throws IOException {
        if (null == buffer) {
            throw new IOException("RandomAccessFile is closed");
        }
        drainBuffer();
    }

    /**
     * Does no locking itself; the synchronized flush and write call it. The listener gets the
     * shared buffer, which is reused once pending is reset, so it must copy any bytes it keeps.
     */
    public final void drainBuffer() throws IOException {
        if (pending > 0) {
            out.write(buffer, 0, pending);
            if (listener != null)
                listener.onWrite(tag, buffer, 0, pending);
            pending = 0;
        }
    }

    public synchronized void write(byte[] buffer, int offset, int count) throws IOException {
        if (null == this.buffer) {
            throw new IOException("RandomAccessFile is closed");
        }
        if (null == buffer) {
            throw new NullPointerException("buffer == null");
        }
        position += count;
        // Draining before the direct write keeps earlier buffered bytes ahead of this chunk in the
        // file and in listener calls.
        if (count >= this.buffer.length) {
            // Too much data to fit in the buffer? Write through.
            drainBuffer();
            out.write(buffer, offset, count);
            if (listener != null)
                listener.onWrite(tag, buffer, offset, count);
        } else {
            if (offset < 0 || offset > buffer.length - count) {
                throw new ArrayIndexOutOfBoundsException("Offset out of bounds: " + offset);
            }
            if (count < 0) {
                throw new ArrayIndexOutOfBoundsException("Length out of bounds: " + count);
            }
            // Drains when the chunk would fill the buffer exactly or overflow it: with 8192 bytes,
            // pending 8000 and count 192, the 8000 bytes go out first and pending ends at 192.
            if (count >= this.buffer.length - pending) {
                drainBuffer();
            }
            System.arraycopy(buffer, offset, this.buffer, pending, count);
            pending += count;
        }
    }
}
