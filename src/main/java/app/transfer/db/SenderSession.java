/*
 * Process-wide holder of the sending side: the offered FileInfo, transfer code, peer, active
 * FileSender and record. cancel stops and releases the sender; reset clears everything else and
 * leaves fileSender alone.
 */
package app.transfer.db;

import java.io.IOException;

/**
 * 发送是单例
 */
public class SenderSession {


    public FileInfo info;

    public int transferCode;

    public String peerId = "";

    public FileSender fileSender;

    public TransferRecord status;


    public SenderSession() {
    }


    public static SenderSession instance = null;

    public static SenderSession getInstance() {
        if (instance == null) {
            synchronized (SenderSession.class) {
                if (instance == null) {
                    instance = new SenderSession();
                }
            }
        }
        return instance;
    }


    public void cancel() {

        if (null != fileSender) {
            // The flag is set before the file is closed, so the send loop stops at its next check.
            // A read already under way on the closed channel fails with an IOException, which
            // SendTask absorbs before reporting the partial count.
            fileSender.cancelled = true;

            if (null != fileSender.randomAccessFile) {
                try {
                    fileSender.randomAccessFile.close();
                    fileSender.randomAccessFile = null;
                } catch (IOException e) {
                    e.getMessage();
                }
            }

            fileSender = null;

        }
    }

    public void reset() {
        this.info = null;
        this.transferCode = 0;
        peerId = "";
        status = null;
    }


}
