/*
 * Records one event, persists the queued events into the flow, and enqueues the flow for upload,
 * so the new event is included in this upload.
 */
package app.event.report;

import android.content.Context;

public class ReportFlushTask implements Runnable {
    public final Context appContext;

    public ReportFlushTask(Context context) {
        this.appContext = context;
    }

    @Override
    public void run() {
        EventQueue.recordEvent(appContext, "MS_111_111");
        if (EventQueue.events.size() > 0) {
            EventQueue.saveFlow(appContext);
        }
        EventQueue.sendFlow();
    }
}
