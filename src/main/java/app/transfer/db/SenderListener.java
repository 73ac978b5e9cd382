/*
 * Progress listener for the sending side, bound to a SenderSession. Progress goes out as
 * dispatcher event 4. On completion it stores size and elapsed time in session.status, saves the
 * record, deletes the file at info.path for multi-file sends and raises event 5.
 */
package app.transfer.db;

import c.f.b.c.event.EventDispatcher;
import app.file2.FileUtils2;

import java.io.File;

public class SenderListener implements TransferProgressListener {

    public final SenderSession session;

    public SenderListener(SenderSession session) {
        this.session = session;

    }

    @Override
    public void reportTransferred(long i) {
        EventDispatcher.getInstance().notifyMessage(4, i);
    }

    @Override
    public void reportTotalSize(long m) {

    }

    @Override
    public void reportElapse(long i) {
        // session.status must be set before completion, or this line throws NullPointerException.
        session.status.transferSize = i;
        session.status.elapse = System.currentTimeMillis() - session.status.transferTime; // 耗时
        TransferDatabase.getInstance().updateTransfer(session.status, false);
        if (null != session.info && session.info.isMulti) {
            FileUtils2.deleteFile(new File(session.info.path), false);
        }

        EventDispatcher.getInstance().notifyMessage(5, null);
    }
}
