/*
 * Streams a file over a WebRTC data channel in 16000-byte chunks, starting at an offset. The
 * constructor opens the file, seeks to the offset and starts a dedicated HandlerThread with a
 * Handler on its looper. sendFile then loops: read a chunk, wait until the channel's buffer
 * drains, send. It stops at end of file or once cancelled is set, reporting progress to the
 * listener along the way.
 */
package app.transfer.db;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.webrtc.DataChannel;

public class FileSender {

    /**
     * 要传输的文件对象
     */
    public RandomAccessFile randomAccessFile;

    /**
     * 文件的通道
     */
    public FileChannel fileChannel;

    /**
     * 已传输byte数
     */
    public long sentBytes;

    /**
     * 文件总大小
     */
    public long totalSize;

    /**
     * 要传输的数据通道
     */
    public DataChannel dataChannel;

    /**
     * 子线程执行器
     */
    public final Handler handler;

    /**
     * 子线程
     */
    public final HandlerThread senderThread;

    /**
     * 是否取消传输
     */
    public volatile boolean cancelled = false;

    /**
     * 数据进度监听器
     */
    public TransferProgressListener progressListener;


    public FileSender(String filePath, DataChannel dataChannel, long totalSize, long offset, TransferProgressListener progressListener) {
        this.dataChannel = dataChannel;

        try {
            // An open failure is only printed and leaves fileChannel null, so nothing is
            // sent. sentBytes starts at offset so totalSize stays the full length.
            this.randomAccessFile = new RandomAccessFile(filePath, "r");
            this.randomAccessFile.seek(offset);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.sentBytes = offset;
        this.totalSize = totalSize;
        this.fileChannel = this.randomAccessFile != null ? this.randomAccessFile.getChannel() : null;
        this.progressListener = progressListener;

        senderThread = new HandlerThread("FileSender");

        senderThread.start();
        // Runnables posted to handler run on senderThread. The thread is started first because
        // getLooper needs a running thread.
        handler = new Handler(senderThread.getLooper());

    }


    /**
     * 发送文件
     */
    public static void sendFile(FileSender __this) throws IOException {
        // 每次发送16000bytes
        //设置内存区，用来存储下一次发送的数据
        ByteBuffer buffer = ByteBuffer.allocate(16000);
        // read returns -1 at end of file, which ends the loop. cancelled is checked again before
        // every read, and a null channel sends nothing.
        while (!__this.cancelled && __this.fileChannel != null && __this.fileChannel.read(buffer) > 0) {
            // 准备发送
            if (__this.sentBytes == 0) {
                // sentBytes still equals the start offset here, so this fires once with 0, and
                // only for a transfer that starts from the beginning.
                __this.progressListener.reportTransferred(__this.sentBytes);
            }

            buffer.flip();
            long bufferSize = buffer.limit();
            // sentBytes counts bytes handed to the channel, not bytes the peer has confirmed.
            __this.sentBytes += bufferSize;
            //等待缓冲区数据低于阈值后发送数据
            while (__this.dataChannel.bufferedAmount() > 32000 && !__this.cancelled) {
            }
            //向通道中发送数据
            __this.dataChannel.send(new DataChannel.Buffer(buffer, true));
            // From offset 0 every chunk but the last is full, so progress is reported every 30
            // chunks (30 × 16000 = 480000). A final short chunk usually leaves a total that is not
            // a multiple, so it is not reported here.
            if (__this.sentBytes % (480000) == 0) {
                __this.progressListener.reportTransferred(__this.sentBytes);
            }
            // clear resets position and limit so the next read fills the buffer from its start.
            buffer.clear();
        }
    }


}
