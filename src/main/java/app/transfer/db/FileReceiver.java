package app.transfer.db;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.channels.FileChannel;

/**
 * Holds the open output file for one receive, with the running byte count starting at the resume
 * offset.
 */
public class FileReceiver {

    /**
     * 接收的是哪个文件
     */
    public String filePath;

    /**
     * 接收的文件
     */
    public RandomAccessFile randomAccessFile;

    /**
     * 接收的文件通道
     */
    public FileChannel fileChannel;

    /**
     * 已接收的byte长度
     */
    public long bytesWritten;

    /**
     * 要接收的文件总长度
     */
    public long totalSize;

    /**
     * 接收的次数
     */
    public long messageCount = 0;

    /**
     * 传输数据监听器
     */
    public TransferProgressListener progressListener;

    public FileReceiver(String filePath, long totalSize, long offset, TransferProgressListener progressListener) {

        this.filePath = filePath;
        try {
            // If opening fails the file is closed and the error is rethrown unchecked, so getChannel
            // below is never reached. "rw" creates the file when it is absent and keeps existing
            // bytes.
            this.randomAccessFile = new RandomAccessFile(this.filePath, "rw");
            this.randomAccessFile.seek(offset);
        } catch (IOException e) {
            e.printStackTrace();
            if (this.randomAccessFile != null) {
                try {
                    this.randomAccessFile.close();
                } catch (IOException ignored) {
                }
            }
            throw new UncheckedIOException(e);
        }
        // Counting from the offset makes totalSize the full file length, not the remaining length.
        // For example, offset 1000 with total 5000 finishes after 4000 more bytes.
        this.bytesWritten = offset; // 偏移长度  也可以当作已接收的byte长度
        this.totalSize = totalSize;

        this.fileChannel = this.randomAccessFile.getChannel();
        this.progressListener = progressListener;


    }


}
