/*
 * Runs FileSender.sendFile, then reports the outcome through the sender's listener. When at least
 * totalSize bytes went out it calls reportElapse; otherwise, including after an IOException or a
 * cancel, it calls reportTotalSize with the partial count.
 */
package app.transfer.db;

import java.io.IOException;

/**
 * 发送文件包装类
 */
public class SendTask implements Runnable {
    public final FileSender sender;

    public SendTask(FileSender sender) {
        this.sender = sender;
    }

    @Override
    public void run() {
        try {
            FileSender.sendFile(sender);
        } catch (IOException e) {
            e.getMessage();
        } finally {
            if (sender.sentBytes >= sender.totalSize) {
                sender.progressListener.reportElapse(sender.sentBytes);
            } else {
                sender.progressListener.reportTotalSize(sender.sentBytes);
            }
        }
    }
}
