/*
 * Posted by addEvent to the event handler thread, so saveFlow runs there rather than on the
 * caller's thread.
 */
package app.event.report;

import android.content.Context;

public class SaveFlowTask implements Runnable {
    public final Context appContext;

    public SaveFlowTask(Context context) {
        this.appContext = context;
    }

    @Override
    public void run() {
        EventQueue.saveFlow(this.appContext);
    }
}
