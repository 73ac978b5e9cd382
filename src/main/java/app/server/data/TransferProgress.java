/*
 * Tracks the bytes moved for one FileRecord. Cancel, pause and progress events are reported by
 * sending a message code with the record to the handler, which is cast to FileHostingService.
 * addBytes throttles progress reports: one is sent only after more than 4096 new bytes, or once a
 * second has passed since the last report.
 */
package app.server.data;

public class TransferProgress {
    public FileRecord item;
    public ResourceSource handler;

    public long bytesDone;

    public long threshold;
    public long nextNotify;

    public TransferProgress(ResourceSource handler) {
        this.handler = handler;
    }

    public void cancel() {
        if (item != null) {
            ((FileHostingService) handler).sendHandlerMessage(108, item, 0);
        }
    }

    public void notifyPaused() {
        if (item != null) {
            item.offset = System.currentTimeMillis();
            ((FileHostingService) handler).sendHandlerMessage(106, item, 0);
        }
    }

    public void addBytes(long bytes) {
        bytesDone += bytes;
        if (item != null) {
            item.modified = bytesDone;
        }
        // Both limits start at zero, so the first addBytes call with a positive count sends a
        // report.
        if (threshold < bytesDone || nextNotify < System.currentTimeMillis()) {
            notifyProgress(false);
        }
    }

    public final void notifyProgress(boolean force) {
        if (item != null) {
            long size = item.size;
            item.size = System.currentTimeMillis()
                    - item.offset + size;
            item.offset= System.currentTimeMillis();
            ((FileHostingService) handler).sendHandlerMessage(107, item, force ? 1 : 0);
            threshold = bytesDone + 4096;
            nextNotify = System.currentTimeMillis() + 1000;
        }
    }

    public void setSize(long done) {
        bytesDone = done;
        if (item != null) {
            item.modified = done;
        }
    }

    public void setState(int state) {
        if (item != null) {
            item.flags = state;
        }
    }

}
